/*
 * Carries a CityBean reference as an event payload; the constructor and the setter both replace
 * the same field.
 */
package cn.raltazo.icareclient.event;

import cn.raltazo.icareclient.bean.CityBean;

public class CityChangeEvent {
    private CityBean cityBean;

    public CityChangeEvent(CityBean cityBean) {
        this.cityBean = cityBean;
    }

    public CityBean getCityBean() {
        return cityBean;
    }

    public void setCityBean(CityBean cityBean) {
        this.cityBean = cityBean;
    }
}
