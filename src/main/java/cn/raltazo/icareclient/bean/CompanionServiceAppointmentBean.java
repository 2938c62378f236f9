package cn.raltazo.icareclient.bean;

/**
 * 陪伴服务预约信息：康复服务预约的字段加上评星
 */
public class CompanionServiceAppointmentBean extends RecoveryServiceAppointmentBean {
    /**
     * A float, since it goes to the rating bar.
     */
    private float star;

    /**
     * The only added field; the rest come from RecoveryServiceAppointmentBean.
     */
    public float getStar() {
        return star;
    }
}
