package cn.com.melnovia.model;

/**
 * The account and password of the last password log-in, cached as an object.
 */
public class LoginParam extends BaseObject {

	private String account;
	/**
	 * The password is held exactly as set; this class does no encoding.
	 */
	private String psw;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPsw() {
		return psw;
	}

	public void setPsw(String psw) {
		this.psw = psw;
	}
}
