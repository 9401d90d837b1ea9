package cn.com.melnovia.model;

/**
 * The cached back message (BackMsgCache); it carries no fields that the code reads.
 */
public class BackMsg extends BaseObject {
}
