package backend;

/**
 * One account of the backend replacement (part of the stand-in for the app's backend, see {@link BackendServer}):
 * the member server's login data, the PTX profile and balances, and the current session.
 */
public class Account {
	public long id;
	public String loginName = "";
	public String mobile = "";
	public String email = "";
	/** The hashed password as the app sends it (compared as-is). */
	public String pwd = "";
	public boolean visitor;

	public String nickName = "";
	public int sex = 1;
	public String signature = "";
	public String birthdayType = "1";
	public String birthday = "";
	public String constellation = "";
	public String animalSign = "";
	public String nowCity = "";
	public String nowAddr = "";
	public String realName = "";
	public String headImg = "";
	public String backgroundImg = "";
	public String createDate = Store.now();

	/** Coins (祈福币); a new account starts with a gift of 50. */
	public int prayMoney = 50;
	/** Practice value (修行值). */
	public int totalIntegral;
	public int appStyle = 2;
	public String isVIP = "N";
	/** Merit flags (Y/N) and count as the merit calls leave them. */
	public String meritFlag = "N";
	public String lampMeritFlag = "N";
	public String goodWorkMeritFlag = "N";
	public String meritQty = "0";
	/** 10 x Y/N as ptxSetupCtrlParameter.do stores them (push new, with me, conversation, night, group, GPS secret, beads...). */
	public String ctrlParameter = "YYYNYNNYYY";
	/** The bound smart beads, "" if none. */
	public String deviceNO = "";
	public String deviceMAC = "";
	/** Group notice mode 1-3 (0 = never set) and its flag. */
	public int hintMode;
	public String isHintFlag = "N";
	/** The promoter code entered after registering (usrAddPromUserByNewCode.do), "" if none. */
	public String appPromCode = "";
	/** Where the last usrUptGPSPosition.do put the user ("" none). */
	public String longitude = "";
	public String latitude = "";
	/** Set by usrAddLogin.do (and visitor login); ptxUserLogin.do opens a session only after it. */
	public boolean memberLogin;

	/** Session values handed out by ptxUserLogin.do; null until then. */
	public String userLoginID;
	public String secretKey;
}
