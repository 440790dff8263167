/*
 * Backend stand-in (see BackendStub): order-taking (jiedan) and help. Account info, fast
 * order-taking (open from the balance, add to its count, reback its deposit, reback list), the
 * order-taking limit levels, point and penalty records, the 1v1 service contacts, the seller's
 * orders, and the pay orders that the app's OrderSubmitter creates (their effect comes when paid).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Money fields are kept as two-decimal strings: money reads one as a float, counting a missing or
 * unparsable value as 0, and setMoney writes it back with Locale.ROOT. Opening fast order-taking
 * moves 200 from balance to fast_jiedan_deposit, and reback returns the whole deposit, zeroes the
 * count and logs a record. /pay/create_order stores every request parameter. The pay order takes
 * effect only through paid, which sets paid to 1 once and then either adds the amount to the
 * deposit (type 5) or sets jd_level to target_jd_level (type 6). mine filters a state array by the
 * acting account.
 */
class JiedanEndpoints
{
	static final float FAST_JIEDAN_DEPOSIT = 200;
	/** Pay order types (the app's PayOrderInfo.TYPE_JIEDAN, OrderParams.TYPE_JIEDAN_LIMIT). */
	static final String TYPE_FAST_JIEDAN = "5", TYPE_JIEDAN_LIMIT = "6";

	static void register(BackendStub s) {
		s.on("/user/get_account_info", p -> {
			JsonObject info = new JsonObject();
			info.add("balance", s.user().get("balance"));
			info.add("available_deposit", s.user().get("available_deposit"));
			return BackendStub.ok("info", info);
		});
		s.on("/money/balance_to_fast_jiedan", p -> {
			JsonObject user = s.user();
			if (money(user, "fast_jiedan_deposit") > 0) {
				return BackendStub.fail("您已开通秒接单");
			}
			if (money(user, "balance") < FAST_JIEDAN_DEPOSIT) {
				return BackendStub.fail("账号余额不足！");
			}
			setMoney(user, "balance", money(user, "balance") - FAST_JIEDAN_DEPOSIT);
			setMoney(user, "fast_jiedan_deposit", FAST_JIEDAN_DEPOSIT);
			return ok("秒接单已开通");
		});
		s.on("/paojiedan/add_fast_jiedan_num", p -> {
			JsonObject user = s.user();
			int num = (int) parse(p.get("num"));
			if (money(user, "fast_jiedan_deposit") <= 0) {
				return BackendStub.fail("您还未开通秒接单");
			}
			if (num <= 0) {
				return BackendStub.fail("请输入增加的数量");
			}
			user.addProperty("fast_jiedan_num", user.get("fast_jiedan_num").getAsInt() + num);
			return ok("已增加");
		});
		s.on("/paojiedan/reback_fast_jiedan", p -> {
			JsonObject user = s.user();
			float deposit = money(user, "fast_jiedan_deposit");
			if (deposit <= 0) {
				return BackendStub.fail("您还未开通秒接单");
			}
			setMoney(user, "balance", money(user, "balance") + deposit);
			setMoney(user, "fast_jiedan_deposit", 0);
			user.addProperty("fast_jiedan_num", 0);
			JsonObject reback = new JsonObject();
			reback.add("account", user.get("account"));
			setMoney(reback, "amount", deposit);
			reback.addProperty("op_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			reback.addProperty("state", "已退回");
			s.array("fast_jiedan_rebacks").add(reback);
			return ok("押金已退回余额");
		});
		s.on("/paojiedan/get_reback_list", p -> mine(s, "fast_jiedan_rebacks"));
		s.on("/money/get_traffic_ticket", p -> mine(s, "traffic_tickets"));
		s.on("/worker/get_log_dd_level", p -> mine(s, "dd_level_logs"));
		// the levels, each with what it costs over the user's level's deposit
		s.on("/Worker/get_jiedan_limit_money", p -> {
			JsonObject answer = BackendStub.ok();
			answer.addProperty("cur_jd_deposit", "0");
			answer.addProperty("cur_jd_limit_amount", "0");
			for (JsonElement e : s.array("jiedan_limit_levels")) {
				JsonObject level = e.getAsJsonObject();
				if (level.get("jd_level").equals(s.user().get("jd_level"))) {
					answer.add("cur_jd_deposit", level.get("jd_deposit"));
					answer.add("cur_jd_limit_amount", level.get("jd_max_amount"));
				}
			}
			JsonArray items = new JsonArray();
			for (JsonElement e : s.array("jiedan_limit_levels")) {
				JsonObject level = e.getAsJsonObject().deepCopy();
				setMoney(level, "need_append_money", Math.max(0, money(level, "jd_deposit") - money(answer, "cur_jd_deposit")));
				items.add(level);
			}
			answer.add("items", items);
			return answer;
		});
		s.on("/order/order_kefu", p -> {
			JsonObject answer = s.object("order_kefu").deepCopy();
			answer.addProperty("status", 1);
			return answer;
		});
		s.on("/order/add_seller_worker_qq_wx", p -> {
			for (JsonElement e : s.array("seller_orders")) {
				JsonObject order = e.getAsJsonObject();
				if (order.get("orderno").getAsString().equals(p.get("orderno")) && order.get("account").equals(s.user().get("account"))) {
					order.addProperty("seller_im", p.getOrDefault("seller_im", ""));
					order.addProperty("kefu_im", p.getOrDefault("kefu_im", ""));
					return ok("提交成功");
				}
			}
			return BackendStub.fail("订单不存在");
		});
		s.on("/order/get_seller_orders", p -> {
			JsonArray items = new JsonArray();
			for (JsonElement e : mine(s, "seller_orders").getAsJsonArray("items")) {
				if (e.getAsJsonObject().get("page").getAsString().equals(p.get("pagetype"))) {
					items.add(e);
				}
			}
			return BackendStub.ok("items", items);
		});
		// a pay order: its params (type, amount, texts, form params such as target_jd_level), unpaid
		s.on("/pay/create_order", p -> {
			JsonObject order = new JsonObject();
			for (Map.Entry<String, String> param : p.entrySet()) {
				order.addProperty(param.getKey(), param.getValue());
			}
			order.addProperty("orderno", "PO" + (10001 + s.array("pay_orders").size()));
			order.add("account", s.user().get("account"));
			order.addProperty("paid", 0);
			s.array("pay_orders").add(order);
			return BackendStub.ok("orderno", order.get("orderno"));
		});
		// the payment's notice (a test's own call; a balance payment calls paid() itself)
		s.on("/stub/paid", p -> paid(s, p.get("orderno")));
	}

	/** Marks the pay order paid, once, and gives its effect: fast order-taking's deposit, or the limit level. */
	static JsonObject paid(BackendStub s, String orderNo) {
		for (JsonElement e : s.array("pay_orders")) {
			JsonObject order = e.getAsJsonObject();
			if (!order.get("orderno").getAsString().equals(orderNo) || order.get("paid").getAsInt() == 1) {
				continue;
			}
			order.addProperty("paid", 1);
			for (JsonElement u : s.array("users")) {
				JsonObject user = u.getAsJsonObject();
				if (!user.get("account").equals(order.get("account"))) {
					continue;
				}
				if (order.get("type").getAsString().equals(TYPE_FAST_JIEDAN)) {
					setMoney(user, "fast_jiedan_deposit", money(user, "fast_jiedan_deposit") + money(order, "amount"));
				} else if (order.get("type").getAsString().equals(TYPE_JIEDAN_LIMIT)) {
					user.add("jd_level", order.get("target_jd_level"));
				}
			}
			return BackendStub.ok();
		}
		return BackendStub.fail("订单不存在或已支付");
	}

	/** The items under key that belong to the user the requests act for. */
	static JsonObject mine(BackendStub s, String key) {
		JsonArray items = new JsonArray();
		for (JsonElement e : s.array(key)) {
			if (e.getAsJsonObject().get("account").equals(s.user().get("account"))) {
				items.add(e);
			}
		}
		return BackendStub.ok("items", items);
	}

	static JsonObject ok(String msg) {
		JsonObject answer = BackendStub.ok();
		answer.addProperty("msg", msg);
		return answer;
	}

	static float parse(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static float money(JsonObject o, String key) {
		return o.has(key) ? parse(o.get(key).getAsString()) : 0;
	}

	static void setMoney(JsonObject o, String key, float amount) {
		o.addProperty(key, String.format(Locale.ROOT, "%.2f", amount));
	}
}
