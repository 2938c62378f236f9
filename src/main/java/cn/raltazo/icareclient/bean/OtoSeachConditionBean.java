/*
 * Holds the option lists for four filter menus plus a separate sort code, and finds which option
 * in each menu is currently checked. The constructor fills each list with one entry marked checked
 * and the rest unchecked. Callers flip flags on the live lists the getters return, and each
 * get*MenuSelect scans its list for the first checked entry. The sort string is not tied to the
 * lists and changes only through setSort.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

import java.util.ArrayList;
import java.util.List;

public class OtoSeachConditionBean extends BaseBean implements AdapterModel {
    /**
     * The lists start non-null; the setters replace the reference rather than copying entries.
     */
    List<OtoMenuBean> evalute = new ArrayList<>();
    List<OtoMenuBean> price = new ArrayList<>();
    List<OtoMenuBean> sex = new ArrayList<>();
    List<OtoMenuBean> busy = new ArrayList<>();
    String sort = "0";
    public OtoSeachConditionBean() {
        // Each list gets exactly one entry built with true as its third argument, so on a fresh
        // instance every get*MenuSelect finds a match. In the busy list that entry is the second
        // one, with code "0".
        evalute.add(new OtoMenuBean("评价", "0", true));
        evalute.add(new OtoMenuBean("评价最高", "1", false));
        price.add(new OtoMenuBean("收费", "1", true));
        price.add(new OtoMenuBean("从低到高", "0", false));
        price.add(new OtoMenuBean("从高到低", "1", false));
        sex.add(new OtoMenuBean("性别","0",true));
        sex.add(new OtoMenuBean("男","1",false));
        sex.add(new OtoMenuBean("女","2",false));
        busy.add(new OtoMenuBean("空闲","1",false));
        busy.add(new OtoMenuBean("全部","0",true));
    }

    public List<OtoMenuBean> getEvalute() {
        return evalute;
    }

    public void setEvalute(List<OtoMenuBean> evalute) {
        this.evalute = evalute;
    }

    public List<OtoMenuBean> getPrice() {
        return price;
    }

    public void setPrice(List<OtoMenuBean> price) {
        this.price = price;
    }

    public List<OtoMenuBean> getSex() {
        return sex;
    }

    public void setSex(List<OtoMenuBean> sex) {
        this.sex = sex;
    }

    public List<OtoMenuBean> getBusy() {
        return busy;
    }

    public void setBusy(List<OtoMenuBean> busy) {
        this.busy = busy;
    }

    @Override
    public int getDataTypeCount() {
        return 5;
    }

    @Override
    public Object getDataType() {
        // Boxed to Integer 5, matching the count above; it does not vary per instance.
        return 5;
    }
    public OtoMenuBean getSortMenuSelect(){
        // Returns the first checked entry, so if several are checked the earliest wins. It returns
        // null when none is checked or the list is empty.
        for(OtoMenuBean otoMenuBean:getEvalute()){
            if(otoMenuBean.isCheck()){
                return otoMenuBean;
            }
        }
        return null;
    }
    public OtoMenuBean getPriceMenuSelect(){
        for(OtoMenuBean otoMenuBean:getPrice()){
            if(otoMenuBean.isCheck()){
                return otoMenuBean;
            }
        }
        return null;
    }
    public OtoMenuBean getSexMenuSelect(){
        for(OtoMenuBean otoMenuBean:getSex()){
            if(otoMenuBean.isCheck()){
                return otoMenuBean;
            }
        }
        return null;
    }
    public OtoMenuBean getBusyMenuSelect(){
        for(OtoMenuBean otoMenuBean:getBusy()){
            if(otoMenuBean.isCheck()){
                return otoMenuBean;
            }
        }
        return null;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSortSelect() {
        return sort;
    }

}
