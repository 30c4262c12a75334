/*
 * Shared constants: picture folders, request codes, order status strings with their Chinese
 * display labels, and message type codes that threads put under "msg_type" in a Bundle for
 * handlers to switch on. Service type codes and default values follow. orderStatusEn2Cn is the
 * only method; it turns a status string into its label.
 */
package convenient.tools;

public class CommonData {
	/**
	 * Evaluated once, when the class is first loaded, by appending the subfolder to the string
	 * form of the external storage directory.
	 */
	public static final String PIC_PATH = android.os.Environment
			.getExternalStorageDirectory() + "/QiQi/pictures";
	public final static String SERVER_PIC_PATH = "/upload/order/";

	public final static int REQUEST_CODE_CAPTURE_CAMERA = 1;

	public final static int REQUEST_CODE_PICK_IMAGE = 2;

	public final static int REQUEST_CODE_COPY_PIC = 3;

	public final static int REQUEST_CODE_MAP_LOCATION = 4;

	/**
	 * Status strings that orderStatusEn2Cn turns into labels.
	 */
	public final static String ORDER_STATUS_WAIT_TO_SELECTED = "wait_to_selected";

	public final static String ORDER_STATUS_SELECTED_SERVICE_PROVIDER = "select_service_provider";

	public final static String ORDER_STATUS_WAIT_PRICE = "wait_price";

	public final static String ORDER_STATUS_WAIT_PAY = "wait_pay";

	public final static String ORDER_STATUS_WAIT_SERVICE_FINISH = "wait_service_finish";

	public final static String ORDER_STATUS_WAIT_SERVICE_FINISH_CHECK = "wait_service_finish_check";

	public final static String ORDER_STATUS_WAIT_EVALUATION = "wait_evaluation";

	public final static String ORDER_STATUS_WAIT_CLOSE = "wait_close";

	public final static String ORDER_STATUS_ORDER_CLOSE = "order_close";

	public final static String ORDER_STATUS_ORDER_TIME_OUT = "order_time_out";

	public final static String ORDER_STATUS_ORDER_CANCEL = "order_cancel";

	/**
	 * Tests each status constant in turn with constant.equals(status). A null status therefore
	 * matches nothing and, like any unlisted string, gets the unknown-status label. For example,
	 * "wait_pay" returns "确认并付款", while "WAIT_PAY" falls through because the match is
	 * case-sensitive.
	 */
	public static String orderStatusEn2Cn(String status) {
		if (ORDER_STATUS_WAIT_TO_SELECTED.equals(status)) {
			//待抢单，服务商还没有抢到单
			return "抢单中";
		} else if (ORDER_STATUS_SELECTED_SERVICE_PROVIDER.equals(status)) {
			return "选择服务商/人";
		} else if (ORDER_STATUS_WAIT_PRICE.equals(status)) {
			//待服务商报价
			return "等待服务商/人报价";
		} else if (ORDER_STATUS_WAIT_PAY.equals(status)) {
			//待用户支付
			return "确认并付款";
		} else if (ORDER_STATUS_WAIT_SERVICE_FINISH.equals(status)) {
			//待服务商设置服务完成
			return "提供服务中";
		} else if (ORDER_STATUS_WAIT_SERVICE_FINISH_CHECK.equals(status)) {
			//待用户确认完成
			return "等待客户确认完成";
		} else if (ORDER_STATUS_WAIT_EVALUATION.equals(status)) {
			return "评价";
		} else if (ORDER_STATUS_WAIT_CLOSE.equals(status)) {
			//待用户关闭
			return "服务已结束，等待订单关闭";
		} else if (ORDER_STATUS_ORDER_CLOSE.equals(status)) {
			//已经关闭
			return "订单已关闭";
		} else if (ORDER_STATUS_ORDER_TIME_OUT.equals(status)) {
			//已经关闭，超时
			return "订单已超时，自动关闭";
		} else if (ORDER_STATUS_ORDER_CANCEL.equals(status)) {
			//订单已取消
			return "订单已取消";
		}

		//未知状态
		return "未知状态";
	}

	public final static int ORDER_STATUS_FLAG_IN_PROCESSING = 0;

	public final static int ORDER_STATUS_FLAG_FINISH = 1;

	/**
	 * Handlers compare these codes with the int stored under "msg_type";
	 * ProviderWaitCheckOrderList switches on HANDLE_MSG_TYPE_GET_WAIT_CHECK_ORDER_OK (25). A
	 * handler can tell two messages apart only if their codes differ.
	 */
	public final static int HANDLE_MSG_TYPE_GET_ORDER_IN_PROCESSING_LIST_OK = 1;

	public final static int HANDLE_MSG_TYPE_GET_ORDER_FINISH_LIST_OK = 2;

	public final static int HANDLE_MSG_TYPE_CANCEL_ORDER = 3;

	public final static int HANDLE_MSG_TYPE_GET_ORDER_DETAIL_OK = 4;

	public final static int HANDLE_MSG_TYPE_GET_ORDER_DETAIL = 5;

	public final static int HANDLE_MSG_TYPE_SUB_THREAD_OK = 6;

	/**
	 * Numbered on its own, starting again at 1, so it shares the value 1 with
	 * HANDLE_MSG_TYPE_GET_ORDER_IN_PROCESSING_LIST_OK.
	 */
	public final static int SUB_THREAD_TYPE_CANCEL_ORDER = 1;

	public final static int HANDLE_MSG_TYPE_UPDATE_SERVICE_PROVIDER = 7;

	public final static int HANDLE_MSG_TYPE_UPDATE_SERVICE_PROVIDER_OK = 8;

	public final static int HANDLE_MSG_TYPE_CANCEL_ORDER_OK = 9;

	public final static int HANDLE_MSG_TYPE_GET_CAN_SELECT_ORDER = 10;

	public final static int HANDLE_MSG_TYPE_GET_CAN_SELECT_ORDER_OK = 11;

	public final static int HANDLE_MSG_TYPE_SELECT_ORDER = 12;

	public final static int HANDLE_MSG_TYPE_SELECT_ORDER_OK = 13;

	public final static int HANDLE_MSG_TYPE_UPDATE_ORDER_PRICE = 14;

	public final static int HANDLE_MSG_TYPE_UPDATE_ORDER_PRICE_OK = 15;

	public final static int HANDLE_MSG_TYPE_SERVICE_FINISH = 16;

	//服务商确认服务完成后的处理结果
	public final static int HANDLE_MSG_TYPE_SERVICE_FINISH_OK = 17;

	//检查订单是否已经被置为完成
	public final static int HANDLE_MSG_TYPE_SERVICE_FINISH_CHECK = 18;

	//检查订单是否已经被置为完成的返回
	public final static int HANDLE_MSG_TYPE_SERVICE_FINISH_CHECK_OK = 19;

	//客户创建订单
	public final static int HANDLE_MSG_TYPE_CREATE_ORDER = 20;

	//客户创建订单成功
	public final static int HANDLE_MSG_TYPE_CREATE_ORDER_OK = 21;

	//获取支付结果
	public final static int HANDLE_MSG_TYPE_GET_PAY_RESULT = 22;

	//获取支付结果
	public final static int HANDLE_MSG_TYPE_GET_PAY_RESULT_OK = 23;

	//获取待确认的订单
	public final static int HANDLE_MSG_TYPE_GET_WAIT_CHECK_ORDER = 24;

	//获取待确认的订单结果
	public final static int HANDLE_MSG_TYPE_GET_WAIT_CHECK_ORDER_OK = 25;

	//服务商登录
	public final static int HANDLE_MSG_TYPE_PROVIDER_LOGIN = 26;

	//服务商登录成功
	public final static int HANDLE_MSG_TYPE_PROVIDER_LOGIN_OK = 27;

	//服务商登录失败
	public final static int HANDLE_MSG_TYPE_PROVIDER_LOGIN_FAIL = 28;

	/**
	 * Code for a password reset message; the OK and FAIL codes follow as 30 and 31.
	 */
	public final static int HANDLE_MSG_TYPE_RESET_PASSWORD = 29;

	//重设密码
	public final static int HANDLE_MSG_TYPE_RESET_PASSWORD_OK = 30;

	//重设密码失败
	public final static int HANDLE_MSG_TYPE_RESET_PASSWORD_FAIL = 31;

	/**
	 * Paired with HANDLE_MSG_TYPE_GET_V_CODE_OK, which is 33.
	 */
	public final static int HANDLE_MSG_TYPE_GET_V_CODE = 32;

	//获取验证码
	public final static int HANDLE_MSG_TYPE_GET_V_CODE_OK = 33;

	//重新登录
	public final static int HANDLE_MSG_TYPE_LOGOUT = 34;

	//重新登录
	public final static int HANDLE_MSG_TYPE_LOGOUT_OK = 34;

	public final static int HANDLE_MSG_TYPE_CHECK_MULTI_ACCOUNT = 35;

	public final static int HANDLE_MSG_TYPE_CHECK_MULTI_ACCOUNT_OK = 35;

	/**
	 * Codes 36 and 37 have no paired OK code in this class.
	 */
	public final static int HANDLE_MSG_TYPE_GET_ORDER_NUM = 36;

	public final static int HANDLE_MSG_TYPE_GET_PAYMENT_KEY = 37;

	/* 服务类型 */
	public final static int ORDER_TYPE_JIAZHENG = 1;

	public final static int ORDER_TYPE_JIAZHUANG = 2;

	public final static int ORDER_TYPE_BANJIA = 3;

	public final static int ORDER_TYPE_SONGYAO = 4;

	public final static int ORDER_TYPE_YANGCHE = 5;

	public final static int ORDER_TYPE_MEIRONG = 6;

	public final static int ORDER_TYPE_XIYI = 7;

	public final static int ORDER_TYPE_XICHE = 8;

	public final static int ORDER_TYPE_DAIGOU = 9;

	public final static int ORDER_TYPE_TIANQI = 10;

	public final static int ORDER_TYPE_WEIZHANG = 11;

	/* 默认值*/
	public final static int INT_DEFAULT_VALUE_ZERO = 0;

	/**
	 * Declared as int, so FLOAT_ and DOUBLE_DEFAULT_VALUE_ZERO widen to 0.0 when assigned to a
	 * float or double.
	 */
	public final static int FLOAT_DEFAULT_VALUE_ZERO = 0;

	public final static int DOUBLE_DEFAULT_VALUE_ZERO = 0;

	public final static String STRING_DEFAULT_VALUE_EMPTY = "";

}
