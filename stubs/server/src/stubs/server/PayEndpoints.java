/*
 * Backend stand-in (see BackendStub): the pay screen's calls. Balance and deposit payments are
 * the backend's own work (they lower the account's balance or deposit when it covers the
 * amount); other payments get a pay number for the payment service, which answers unpaid.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * For balance or deposit, get_pay_no compares and subtracts with BigDecimal, stores the remainder
 * with two decimals and calls JiedanEndpoints.paid for the order. Other payments get pay numbers
 * P1, P2 and so on from the payments count.
 */
class PayEndpoints
{
	static void register(BackendStub s) {
		// the pay types the app may offer
		s.on("/App/get_app_system_data2", p -> {
			JsonObject answer = BackendStub.ok();
			for (Map.Entry<String, JsonElement> e : s.object("app_system_data").entrySet()) {
				answer.add(e.getKey(), e.getValue());
			}
			return answer;
		});
		s.on("/user/get_balance", p -> {
			JsonObject answer = BackendStub.ok();
			answer.add("balance", s.user().get("balance"));
			answer.add("available_deposit", s.user().get("available_deposit"));
			return answer;
		});
		s.on("/user/get_user_info", p -> BackendStub.ok("user", s.user()));
		// orderno, payment (balance, deposit, alipay, wxpay, unionpay), amount, sub_payment, type
		s.on("/pay/get_pay_no", p -> {
			String payment = p.getOrDefault("payment", "");
			JsonObject record = new JsonObject();
			for (String key : new String[]{"orderno", "payment", "sub_payment", "amount", "type"}) {
				record.addProperty(key, p.getOrDefault(key, ""));
			}
			JsonObject answer = BackendStub.ok();
			answer.addProperty("orderno", p.getOrDefault("orderno", ""));
			if (payment.equals("balance") || payment.equals("deposit")) {
				String key = payment.equals("balance") ? "balance" : "available_deposit";
				BigDecimal have = new BigDecimal(s.user().get(key).getAsString());
				BigDecimal amount = new BigDecimal(p.getOrDefault("amount", "0"));
				if (have.compareTo(amount) < 0) {
					return BackendStub.fail("余额不足");
				}
				s.user().addProperty(key, have.subtract(amount).setScale(2).toPlainString());
				record.addProperty("paid", true);
				JiedanEndpoints.paid(s, p.getOrDefault("orderno", ""));
			} else {
				String payno = "P" + (s.array("payments").size() + 1);
				record.addProperty("payno", payno);
				record.addProperty("paid", false);
				answer.addProperty("payno", payno);
			}
			s.array("payments").add(record);
			return answer;
		});
		// an order-taking order left unpaid
		s.on("/Paojiedan/jiedan_cancel", p -> {
			s.array("jiedan_cancels").add(p.getOrDefault("pjno", ""));
			return BackendStub.ok();
		});
	}
}
