package cn.raltazo.icareclient.bean;

import cn.raltazo.icareclient.adapter.AdapterModel;

/**
 * 我的收藏列表项：type 为 1 护士、2 护理组、3 康复师、4 陪伴师，msg 为收藏对象的信息
 */
public class CollectListBean extends BaseBean implements AdapterModel {
    /**
     * The same code picks the row layout through getDataType.
     */
    private int type;
    private MsgBean msg;

    public int getType() {
        return type;
    }

    public MsgBean getMsg() {
        return msg;
    }

    @Override
    public int getDataTypeCount() {
        // One row layout for each of the four type codes.
        return 4;
    }

    /**
     * The boxed type picks the row layout; the list casts it back to int.
     */
    @Override
    public Object getDataType() {
        // Boxed to Integer, so equal codes are equal types and share a layout; in CommonRcvAdapter
        // the code seen first, say 3, maps to view type 0.
        return getType();
    }

    /**
     * The collected item. Which keys are filled depends on the type: did and hid for a group,
     * age, seniority and sex for a nurse.
     */
    public static class MsgBean {
        private int id;
        private String did;
        private String hid;
        private String title;
        private String thumb;
        /**
         * An int, the rating the group row shows.
         */
        private int star;
        private String price;
        private String hospital;
        private String age;
        private String seniority;
        private int sex;

        public int getId() {
            return id;
        }

        public String getDid() {
            return did;
        }

        public String getHid() {
            return hid;
        }

        public String getTitle() {
            return title;
        }

        public String getThumb() {
            return thumb;
        }

        public int getStar() {
            return star;
        }

        public String getPrice() {
            return price;
        }

        public String getHospital() {
            return hospital;
        }

        public String getAge() {
            return age;
        }

        public String getSeniority() {
            return seniority;
        }

        public int getSex() {
            return sex;
        }
    }
}
