/*
 * Part of the stand-in backend: the endpoints for login, home data, messages, password, own figures.
 */
package stubserver;

import static stubserver.StubServer.dbl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melraren.runningfish.utils.EncryptUtils;

import java.util.List;
import java.util.Random;

class AccountRoutes {

	static void register(final StubServer s) {
		s.route("pms/Login/LoginForSimple", req -> {
			JsonArray matched = users(s, req.str("UserName"), req.str("PassWord"), null);
			if (matched.size() == 0) {
				return StubServer.fail("AC_002", "用户名或密码错误");
			}
			if (matched.size() == 1) {
				return StubServer.ok("AC_001", StubServer.obj("UserInfo", userInfo(matched.get(0).getAsJsonObject())));
			}
			JsonArray ds = new JsonArray();
			for (JsonElement e : matched) {
				ds.add(s.find("Distributions", "Code", e.getAsJsonObject().get("DistributionCode").getAsString()));
			}
			return new StubServer.Reply("AC_003", "请选择配送商", StubServer.obj("Distributions", ds), null, null);
		});
		s.route("pms/Login/LoginForDistribution", req -> {
			JsonArray matched = users(s, req.str("UserName"), req.str("PassWord"), req.str("DistributionCode"));
			return matched.size() == 0 ? StubServer.fail("AC_002", "用户名或密码错误")
					: StubServer.ok("AC_004", StubServer.obj("UserInfo", userInfo(matched.get(0).getAsJsonObject())));
		});
		s.route("Other/Common/UpdateClientId", req -> {
			JsonObject user = user(s, req);
			if (user == null) {
				return StubServer.fail("AI_006", "用户不存在");
			}
			user.add("ClientId", req.json.get("RfClientId"));
			return StubServer.ok("AI_007", null);
		});
		// 广告图片：地址的主机只是占位，取图时按路径由本服务应答
		for (JsonElement e : s.list("Adverts")) {
			final String path = e.getAsString();
			s.route(path, req -> StubServer.raw(StubServer.readAll(StubServer.class.getResourceAsStream(path)), "image/png"));
		}
		s.route("Common/GetAdvertisingUrl", req -> {
			JsonArray urls = new JsonArray();
			for (JsonElement e : s.list("Adverts")) {
				urls.add("http://img.example/" + e.getAsString());
			}
			return StubServer.ok("AI_001", StubServer.obj("Urls", urls));
		});
		s.route("Other/Common/GetBasicData", req -> {
			JsonObject me = user(s, req);
			if (me == null) {
				return StubServer.fail("AI_004", "用户不存在");
			}
			JsonArray men = new JsonArray();
			for (JsonObject u : s.where("Users", "DeptId", me.get("DeptId").getAsString())) {
				if (u.get("DistributionCode").equals(me.get("DistributionCode"))) {
					men.add(userInfo(u));
				}
			}
			JsonArray stations = new JsonArray();
			for (JsonElement st : s.list("Stations")) {
				if (!st.getAsJsonObject().get("StationId").equals(me.get("DeptId"))) {
					stations.add(st);
				}
			}
			return StubServer.ok("AI_002", StubServer.obj("SignCashFirstStatusInfos", s.list("SignCashReasons"),
					"RemainFirstStatusInfos", s.list("RemainReasons"), "RefuseFirstStatusInfos", s.list("RefuseReasons"),
					"TurnReasonStatusInfos", s.list("TurnReasons"), "UserInfos", men, "StationInfos", stations,
					"SortingCenterInfos", s.list("SortingCenters"), "Provinces", s.list("Provinces")));
		});
		s.route("Other/Common/GetMyMessage", req -> {
			JsonArray datas = new JsonArray();
			int unread = 0;
			for (JsonObject m : s.where("Messages", "UserId", req.num("UserId"))) {
				JsonObject row = m.deepCopy();
				row.remove("UserId");
				datas.add(row);
				unread += m.get("HasRead").getAsBoolean() ? 0 : 1;
			}
			return StubServer.ok("AI_011", StubServer.obj("count", unread, "Datas", datas));
		});
		s.route("Other/Common/SetMessageHasRead", req -> {
			for (JsonObject m : s.where("Messages", "MessageId", req.num("MessageId"))) {
				if (m.get("UserId").getAsLong() == req.num("UserId")) {
					m.addProperty("HasRead", true);
					return StubServer.ok("AI_012", null);
				}
			}
			return StubServer.fail("AI_013", "消息不存在");
		});
		s.route("pms/ChangePassWord/RetuenDistribution", req -> {
			List<JsonObject> rows = s.where("Users", "UserCode", req.str("UserCode"));
			if (rows.isEmpty()) {
				return StubServer.fail("AQ_004", "用户编号不存在，请重新输入！");
			}
			JsonArray infos = new JsonArray();
			for (JsonObject u : rows) {
				infos.add(StubServer.obj("UserId", u.get("UserId"), "UserName", u.get("UserName"), "DistributionCode",
						u.get("DistributionCode"), "DistributionName", u.get("DistributionName"), "CellPhone", u.get("CellPhone")));
			}
			return new StubServer.Reply(rows.size() == 1 ? "AQ_0031" : "AQ_0032", "请获取验证码", StubServer.obj("UserInfos", infos), null, null);
		});
		s.route("pms/ChangePassWord/SendMessage", req -> {
			List<JsonObject> rows = s.where("Users", "CellPhone", req.str("CellPhone"));
			if (rows.isEmpty()) {
				return StubServer.fail("AQ_006", "该手机号未绑定用户");
			}
			String code = String.valueOf(100000 + new Random().nextInt(900000));
			for (JsonObject u : rows) {
				u.addProperty("CheckCode", code);
			}
			return new StubServer.Reply("AQ_005", "验证码已发送", new JsonObject(), null, null);
		});
		// 改密码：只对已发过验证码且送来同一验证码的用户，改后验证码作废
		s.route("pms/ChangePassWord/changpassword", req -> {
			JsonObject u = s.find("Users", "UserId", req.num("UserId"));
			if (u == null || !u.has("CheckCode") || req.str("PassWord") == null) {
				return StubServer.fail("AQ_002", "密码修改失败");
			}
			if (!u.get("CheckCode").getAsString().equals(req.str("CheckCode"))) {
				return StubServer.fail("AQ_002", "验证码输入错误，请重新输入");
			}
			u.addProperty("Password", EncryptUtils.md5(req.str("PassWord")));
			u.remove("CheckCode");
			return StubServer.ok("AQ_001", null);
		});
		s.route("dms/myorder/getmyorderdata", req -> {
			JsonObject f = figures(s, req.num("UserId"));
			JsonObject body = new JsonObject();
			for (String k : new String[] { "WaitBackStationCount", "SignCount", "RemainCount", "RefuseCount", "PickUpCount",
					"DepositAmount", "RealAmount", "RealBackAmount", "PickUpAmount" }) {
				body.add(k, f.get(k));
			}
			return StubServer.ok("AJ_001", body);
		});
		s.route("dms/myorder/getmyorderdatanew", req -> {
			JsonObject f = figures(s, req.num("UserId"));
			f.remove("PickUpCount");
			return StubServer.ok("AJ_001", f);
		});
	}

	/** Users with this code and md5 password (and distribution, when given). */
	private static JsonArray users(StubServer s, String code, String md5, String distribution) {
		JsonArray out = new JsonArray();
		for (JsonObject u : s.where("Users", "UserCode", code)) {
			if (u.get("Password").getAsString().equals(md5)
					&& (distribution == null || distribution.equals(u.get("DistributionCode").getAsString()))) {
				out.add(u);
			}
		}
		return out;
	}

	/** The user a request comes from (UserId, DistributionCode). */
	private static JsonObject user(StubServer s, StubServer.Request req) {
		for (JsonObject u : s.where("Users", "UserId", req.num("UserId"))) {
			if (u.get("DistributionCode").getAsString().equals(req.str("DistributionCode"))) {
				return u;
			}
		}
		return null;
	}

	/** A user as the app's UserInfo reads it (no password). */
	private static JsonObject userInfo(JsonObject u) {
		JsonObject o = new JsonObject();
		for (String k : new String[] { "UserId", "UserName", "UserCode", "DeptId", "DeptName", "DistributionCode",
				"DistributionName", "SystemDistributionCode" }) {
			o.add(k, u.get(k));
		}
		return o;
	}

	/**
	 * A delivery man's figures, counted from his waybills, fetch orders and evaluations: waiting to go back =
	 * still out with him (as GetWaitBackStationDetails lists them); real amount = signed amounts due, real back = refunds (NeedBackAmount) of signed ones;
	 * deposit = cash to hand in (real - back + pickup freight); order shares by WaybillType 0 common,
	 * 1 return, 2 O2O; commission 2 yuan a signed waybill; flowers = scores of 4 and up, shit = 2 and below.
	 */
	private static JsonObject figures(StubServer s, long userId) {
		int signed = 0, refused = 0, remain = 0, out = 0, all = 0, pickups = 0, fetchOrders = 0, flowers = 0, shit = 0, scoreSum = 0;
		int[] types = new int[3];
		double real = 0, back = 0, pickupAmount = 0;
		for (JsonObject w : s.where("Waybills", "DeliverManId", userId)) {
			String status = w.get("Status").getAsString();
			double amount = w.get("NeedAmount").getAsDouble();
			all++;
			int type = w.get("WaybillType").getAsInt();
			if (type >= 0 && type < 3) {
				types[type]++;
			}
			if ("signed".equals(status)) {
				signed++;
				real += Math.max(amount, 0);
				back += dbl(w, "NeedBackAmount");
			} else if ("refused".equals(status)) {
				refused++;
			} else if ("remain".equals(status)) {
				remain++;
			} else if ("out".equals(status)) {
				out++;
			}
		}
		if (s.data.has("FetchOrders")) {
			for (JsonObject f : s.where("FetchOrders", "DeliverManId", userId)) {
				fetchOrders++;
				if ("fetched".equals(f.get("Status").getAsString())) {
					pickups++;
					pickupAmount += dbl(f, "Freight");
				}
			}
		}
		List<JsonObject> evaluations = s.where("Evaluations", "UserId", userId);
		for (JsonObject e : evaluations) {
			int score = e.get("Score").getAsInt();
			scoreSum += score;
			flowers += score >= 4 ? 1 : 0;
			shit += score <= 2 ? 1 : 0;
		}
		return StubServer.obj("WaitBackStationCount", out, "SignCount", signed, "RemainCount", remain,
				"RefuseCount", refused, "PickUpCount", pickups, "RealAmount", round(real), "RealBackAmount", round(back),
				"PickUpAmount", round(pickupAmount), "DepositAmount", round(real - back + pickupAmount),
				"SingleVolume", all, "CommonOrder", share(types[0], all), "ReturnGoodsOrder", share(types[1], all),
				"OTwoO", share(types[2], all), "FetchOrder", share(pickups, fetchOrders),
				"AverageScore", evaluations.isEmpty() ? 0 : scoreSum / evaluations.size(), "FlowersCount", flowers,
				"ShitCount", shit, "MonthCommission", signed * 2);
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static double share(int part, int whole) {
		return whole == 0 ? 0 : round((double) part / whole);
	}
}
