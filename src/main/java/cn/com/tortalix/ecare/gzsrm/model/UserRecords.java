package cn.com.tortalix.ecare.gzsrm.model;

/**
 * Usage record sent by UserRecord; no field is read yet.
 */
public class UserRecords {

}
