package cn.raltazo.icareclient.bean;

/**
 * 康复师列表项；与陪伴师列表项的字段相同
 */
public class RecoveryServerBean extends CompanionBean {
}
