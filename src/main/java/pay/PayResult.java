package pay;

/** An Alipay pay answer "resultStatus={..};memo={..};result={..}" and the message of its status. */
public class PayResult {
    private String resultStatus = "", memo = "", result = "";

    public PayResult(String rawResult) {
        if (rawResult == null) return;
        for (String part : rawResult.split(";")) {
            int open = part.indexOf("={");
            if (open < 0 || !part.endsWith("}")) continue;
            String key = part.substring(0, open), value = part.substring(open + 2, part.length() - 1);
            if (key.equals("resultStatus")) resultStatus = value;
            else if (key.equals("memo")) memo = value;
            else if (key.equals("result")) result = value;
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /** "操作成功" for status 9000 (paid); the other known statuses have their own text, else the memo. */
    public String getResultMessage() {
        if (resultStatus.equals("9000")) return "操作成功";
        if (resultStatus.equals("8000")) return "正在处理中";
        if (resultStatus.equals("4000")) return "订单支付失败";
        if (resultStatus.equals("6001")) return "用户中途取消";
        if (resultStatus.equals("6002")) return "网络连接出错";
        return memo;
    }
}
