/*
 * Holds the server base address and every endpoint URL as mutable static strings. setBASE stores
 * the base and rebuilds each endpoint by plain string concatenation, so the endpoint fields stay
 * null until it has been called once and afterwards reflect only the most recent call.
 */
package cn.raltazo.icareclient.http;

/**
 * Api路径
 */
public class HttpAPI {
    /**
     * Public and writable; assigning it directly, rather than through setBASE, leaves every
     * derived endpoint still built from the previous base.
     */
    public static String BASE;

    public static String getBASE() {
        return BASE;
    }

    /**
     * Each endpoint is BASE plus a fixed suffix, appended as-is with no separator handling, so
     * calling this again rebuilds every field from the new base.
     */
    public static void setBASE(String BASE) {
        HttpAPI.BASE = BASE;

        // Suffixes differ in their leading slash: with a BASE of "api/", Reg becomes
        // "api/User/register" while Vel_Reg becomes "api//User/registerCode", so how BASE ends
        // decides the exact path of each field.
        IndexScene = BASE + "Scene/index";
        Vel_Reg = BASE + "/User/registerCode";
        Vel_Bind = BASE + "/User/bindCode";
        Reg = BASE + "User/register";
        Login = BASE + "User/login";
        ForgetPassword = BASE + "User/forget";
        ChangePassword = BASE + "/User/editPassword";
        UserInfo = BASE + "User/editUser";
        UploadImage = BASE + "Upload/image";
        Bind = BASE + "User/bind";
        ABOUTUS = BASE + "/Setup/aboutUs";
        ServiceArgeement = BASE + "/Setup/protocol";
        // The four contact endpoints all share the Contacts path and differ only in the action
        // suffix.
        Contasts = BASE + "/Contacts/index";
        DeleteContast = BASE + "/Contacts/delete";
        ADDContast = BASE + "/Contacts/add";
        EditContast = BASE + "/Contacts/edit";

        // HospitalDepartMent and HospitalDepartMent4Order carry the same field comment but are
        // built from different suffixes, so they are separate URLs.
        SearchOTO = BASE + "/Hospital/searchOneToOne";
        SearchHospital = BASE + "/Hospital/searchHospital";
        HospitalDepartMent = BASE + "/Hospital/department";
        HospitalDepartMent4Order = BASE + "/Hospital/departmentOrder";

        CollectList = BASE + "/Collect/index";
        /***group**/
        NurseGroupDetail = BASE + "/Hospital/nurseGroupDetail";
        /**
         * 订单
         */
        MyCoupon = BASE + "/Coupon/myCoupon";
        CouponList = BASE + "/Coupon/index";
        ObtainCoupon = BASE + "/Coupon/receive";
        CheckCoupon = BASE + "/Coupon/chkCoupon";

        // Order listing, cancelling and deleting are all built under the Appointment path rather
        // than a separate order path.
        MyOrder = BASE + "/Appointment/order";
        CancelOrder = BASE + "/Appointment/cancel";

        DeleteOrder = BASE + "/Appointment/delete";

        PostComment = BASE + "/Comment/handle";
        Comment = BASE + "/Comment/index";

        // The four booking endpoints are split by service kind; each is a distinct suffix under
        // the Appointment path.
        One2OneAppointment = BASE + "/Appointment/nurse";
        One2GroupAppointment = BASE + "/Appointment/group";

        RecoveryAppointment = BASE + "/Appointment/therapist";
        CompanionAppointment = BASE + "/Appointment/accompany";
        NurseDetail = BASE + "/Hospital/nurseDetail";


        // AppointmentCompanion and AppointmentRecovery are built from the same suffix, so after
        // setBASE both fields hold identical URLs; only Appointment uses the date path.
        Appointment = BASE + "/Appointment/date";
        AppointmentCompanion = BASE + "/Appointment/homeDate";
        AppointmentRecovery = BASE + "/Appointment/homeDate";

        /**
         * 首页
         */
        IndexSlide = BASE + "/Index/slide";
        IndexSlideDetail = BASE + "/Index/slideDetail";
        IndexHotLine = BASE + "/Index/hotLine";
        IndexCity = BASE + "/Index/city";
        // OrderDetail and Submit4DelayPay are set in the index group here but both are built under
        // the Appointment path.
        OrderDetail = BASE + "/Appointment/orderDetail";
        Submit4DelayPay = BASE + "/Appointment/postpaidConfirm";
        CollectAdd = BASE + "/Collect/add";
        CollectDelete = BASE + "/Collect/delete";
        /**
         * 康复师和陪护
         */
        Therapist = BASE + "/Therapist/index";
        Accompany = BASE + "/Accompany/index";
        TherapistDetail = BASE + "/Therapist/detail";
        AccompanyDetail = BASE + "/Accompany/detail";
        /**
         * 服务评估
         */
        AppointmentEvaluate = BASE + "/Appointment/evaluate";
        // AreaDistrict is built between the two evaluation endpoints yet uses the Area path, not
        // Appointment.
        AreaDistrict = BASE + "/Area/district";
        AppointmentAssess = BASE + "/Appointment/evaluateDate";
        /**
         * 订单支付
         */
        PaymentOnline = BASE + "/Payment/online";
        PrepayAppointment = BASE + "/Order/prepayAppointment";
        // Payment endpoints span two paths: PrepayAppointment and OrderPostpaid under Order,
        // PaymentOnline and PaymentOffline under Payment.
        OrderPostpaid = BASE + "/Order/postpaid";
        PaymentOffline = BASE + "/Payment/offline";
        // Both SMS code endpoints here sit under the User path alongside Vel_Reg and Vel_Bind.
        UserBindMsg = BASE + "/User/bindMsg";
        VelForgot = BASE + "/User/forgetCode";
    }

    /**
     * Every endpoint field below is null until setBASE is first called, and none is final, so any
     * code may overwrite one individually.
     */
    public static String IndexScene;// 首页数据
    public static String Vel_Reg;// 注册获取验证码
    public static String Vel_Bind;// 绑定获取验证码
    public static String Reg;// 注册
    public static String Login;// 登录
    public static String ForgetPassword;// 忘记密码
    public static String ChangePassword;// 修改密码
    public static String UserInfo;// 用户信息修改
    public static String UploadImage;// 上传图片
    public static String Bind;// 微信登录绑定手机
    public static String ABOUTUS;// 关于我们
    public static String ServiceArgeement;// 服务条款
    public static String Contasts;// 常用联系人 列表
    public static String DeleteContast;// 删除常用联系人
    public static String ADDContast;// 添加常用联系人
    public static String EditContast;// 编辑常用联系人

    public static String SearchOTO;// 搜索一对一护士信息
    public static String SearchHospital;// 带条件搜索医院
    public static String HospitalDepartMent;// 得到医院的科室
    public static String HospitalDepartMent4Order;// 得到医院的科室


    public static String CollectList;// 收藏列表
    /**
     * 多护士组
     ***/
    public static String NurseGroupDetail;// 多护士组介绍

    public static String MyCoupon;// 我的优惠券
    public static String CouponList;// 优惠券列表
    public static String ObtainCoupon;// 领取优惠券
    public static String CheckCoupon;// 检查优惠券是否有效

    public static String MyOrder;// 我的订单列表
    public static String CancelOrder;// 取消订单
    public static String DeleteOrder;// 删除订单

    public static String PostComment;// 增加评论
    public static String Comment;// 得到评论

    public static String One2OneAppointment;// 保存一对一预约和延期支付
    public static String One2GroupAppointment;// 保存一对多预约和延期支付

    public static String RecoveryAppointment;// 保存康复服务预约和延期支付
    public static String CompanionAppointment;// 保存陪护服务预约和延期支付
    public static String NurseDetail;// 得到护士和组的介绍


    public static String Appointment;// 得到预约时间
    public static String AppointmentCompanion;// 得到陪护服务的预约时间
    public static String AppointmentRecovery;// 得到康复服务的预约时间

    public static String IndexSlide;// 得到首页轮换广告
    public static String IndexSlideDetail;// 得到轮换广告详情
    public static String IndexHotLine;// 咨询热线
    public static String IndexCity;// 城市列表
    public static String OrderDetail;// 订单详情
    public static String Submit4DelayPay;// 到院后延期支付

    public static String CollectAdd;// 添加 收藏
    public static String CollectDelete;// 删除 收藏


    public static String Therapist;// 康复师服务列表
    public static String Accompany;// 陪护服务列表
    public static String TherapistDetail;// 康复师详细信息
    public static String AccompanyDetail;// 陪护详细信息

    public static String AppointmentEvaluate;//陪护，康复等服务预约的评估提交
    public static String AreaDistrict;//服务地区
    public static String AppointmentAssess;//陪护及康复服务评估预约时间

    public static String PaymentOnline;//在线支付类型
    public static String PrepayAppointment;//订单预支付
    public static String OrderPostpaid;//到院后延期支付的支付方式
    public static String PaymentOffline;//到院前先付后付和先付的支付方式

    public static String UserBindMsg;//微信绑定手机的短信验证

    public static String VelForgot;//忘记密码时的验证短信获取
}
