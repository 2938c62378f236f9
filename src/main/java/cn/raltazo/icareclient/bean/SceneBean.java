/*
 * A scene list item holding one ThumbBean with the scene's images; it reports one data type and a
 * null type object to the list adapter.
 */
package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 场景列表项，带一组场景图片
 */
public class SceneBean extends BaseBean implements AdapterModel {
    private ThumbBean thumb;

    public ThumbBean getThumb() {
        return thumb;
    }

    @Override
    public int getDataTypeCount() {
        return 1;
    }

    @Override
    public Object getDataType() {
        return null;
    }
}
