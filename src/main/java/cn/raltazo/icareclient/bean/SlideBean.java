/*
 * A home carousel slide: its id, and its thumb image address, which it returns through AD's
 * getImageUrl.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AD;

/**
 * 首页轮播图；toString 的 JSON 传给详情页并读回
 */
public class SlideBean extends BaseBean implements AD {
    private String id;
    /** 图片地址 */
    private String thumb;

    public String getId() {
        return id;
    }

    @Override
    public String getImageUrl() {
        return thumb;
    }
}
