package cn.com.tortalix.ecare.gzsrm.minterface;

/**
 * Result callback of the runner handlers.
 */
public interface HandingBusiness {

	/**
	 * The request succeeded; data is the handler's result (the reply's msg, or what it built from it).
	 */
	void onHandingSuccess(Object data);

	/**
	 * The request failed with the server's errcode and err message.
	 */
	void onHandingFail(String errcode, String err);
}
