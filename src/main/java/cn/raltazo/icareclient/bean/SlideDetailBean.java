/*
 * A carousel slide's detail: a title and the address of the detail web page.
 */
package cn.raltazo.icareclient.bean;

/**
 * 轮播图详情：标题和详情网页地址
 */
public class SlideDetailBean extends BaseBean {
    private String title;
    /** 详情网页的地址 */
    private String detail;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
