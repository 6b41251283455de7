/*
 * Stand-in for the bank's transfer endpoints (the `.jct` calls of TransferPlugin): the withdrawal
 * account list with its limits, the transfer session, the receiver check (with the FDS answer from
 * the device data), the staged transfer list, its execution between the accounts BankServer holds
 * (each row done or failed on its own, booked in both accounts' history), the KakaoTalk simple
 * transfer (held under a claim link), the exchange-house request and page, and the transfer SMS.
 * Own bank code 48 (no fee), other banks 500 won.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TransferRoutes {

    public static final long ONE_TIME_LIMIT = 5_000_000L;
    public static final long DAY_LIMIT = 10_000_000L;
    public static final long SMALL_TRAN_POSS_AMT = 1_000_000L;
    public static final long OTHER_BANK_FEE = 500L;

    private final BankServer bank;
    /** Exchange-house requests and sent SMS of every bank server of this process, newest last. */
    public static final List<JSONObject> exchangeRequests = new ArrayList<>();
    public static final List<JSONObject> sentSms = new ArrayList<>();
    /** Simple (KakaoTalk) transfers waiting for their receiver. */
    private final List<JSONObject> claims = new ArrayList<>();

    private TransferRoutes(BankServer bank) {
        this.bank = bank;
    }

    public static void install(BankServer bank) {
        TransferRoutes routes = new TransferRoutes(bank);
        bank.on("/mbmainpt/InqComGetEleBkOActList.jct", routes::accountList);
        bank.on("/mbmainpt/TpyTrnCreateBizSession.jct", routes::createSession);
        bank.on("/mbmainpt/TpyTrnGetTranRecvMan.jct", routes::receiver);
        bank.on("/mbmainpt/TpyTrnGetTranRecvManOthrBnk.jct", routes::receiver);
        bank.on("/mbmainpt/TpyTrnSetTrnData.jct", routes::setTrnData);
        bank.on("/mbmainpt/TpyTrnExecTran.jct", routes::execTran);
        bank.on("/mbmainpt/TpyTrnGetCnvnTrnPosImmd.jct", routes::simplePossible);
        bank.on("/mbmainpt/TpyTrnExecCnvnTran.jct", routes::simpleTransfer);
        bank.on("/mbmainpt/FexComSetTrListReq.jct", routes::exchangeRequest);
        bank.on("/mbmainpt/FexComHanaBankLnkgAdstReq.jct", routes::exchangePage);
        bank.on("/mbmainpt/TpyTrnSendSMS.jct", routes::sendSms);
    }

    /** The customer that holds the account, or null. */
    private BankServer.Customer holder(String actno) {
        for (BankServer.Customer customer : bank.customers.values()) {
            if (customer.accounts.containsKey(actno)) return customer;
        }
        return null;
    }

    /** Today's withdrawals of the customer (transfer amounts and fees). */
    private long spentToday(BankServer.Customer customer) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(new Date());
        long sum = 0;
        synchronized (bank) {
            for (BankServer.Account account : customer.accounts.values()) {
                for (JSONObject tr : account.transactions) {
                    if (today.equals(tr.optString("TR_DATE")) && "이체출금".equals(tr.optString("TR_KIND_NM"))) {
                        sum += Long.parseLong(tr.optString("OAMT_TR_AMT", "0"));
                    }
                }
            }
        }
        return sum;
    }

    private static long amount(String text) {
        String digits = text == null ? "" : text.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static BankServer.Response fail(String code, String message) throws JSONException {
        return BankServer.Response.json(BankServer.commonHead(true, code, message));
    }

    /** 출금가능 계좌 조회: the accounts of PERNO with the limits and today's total. */
    private BankServer.Response accountList(BankServer.Request request) throws JSONException {
        BankServer.Customer customer = bank.customers.get(request.params.getOrDefault("PERNO", ""));
        if (customer == null) return fail("E0001", "고객 정보가 없습니다.");
        JSONArray list = new JSONArray();
        synchronized (bank) {
            for (BankServer.Account account : customer.accounts.values()) {
                list.put(new JSONObject().put("ACTNO", account.actno).put("ACT_NAME", account.remk)
                        .put("CU_NAME", customer.name).put("PAY_POSS_AMT", String.valueOf(account.balance))
                        .put("LAST_BAL_AMT", String.valueOf(account.balance)).put("OWN_ACT_YN", "Y"));
            }
        }
        request.session.put("PERNO", customer.perno);
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "").put("REC_ACT_LIST", list)
                .put("OAMT_TRAN_1_TIMS_LIMT_AMT", String.valueOf(ONE_TIME_LIMIT))
                .put("OAMT_TRAN_1_DD_LIMT_AMT", String.valueOf(DAY_LIMIT))
                .put("SMALL_TRAN_POSS_AMT", String.valueOf(SMALL_TRAN_POSS_AMT))
                .put("DD_TR_AMT", String.valueOf(spentToday(customer))));
    }

    private BankServer.Response createSession(BankServer.Request request) throws JSONException {
        if (request.session.get("PERNO") == null) return fail("E0003", "이체 세션을 만들 수 없습니다.");
        request.session.put("TRANSFER_SESSION", Boolean.TRUE);
        return BankServer.Response.json(BankServer.commonHead(false, "0000", ""));
    }

    /** 수취인 조회: the receiver's name, the fee and the FDS answer (20 without device data). */
    private BankServer.Response receiver(BankServer.Request request) throws JSONException {
        if (request.session.get("TRANSFER_SESSION") == null) return fail("E0003", "이체 세션이 없습니다.");
        BankServer.Customer sender = bank.customers.get((String) request.session.get("PERNO"));
        String oamtActno = request.params.getOrDefault("OAMT_ACTNO", "");
        long amount = amount(request.params.get("TRAN_TOT_AMT"));
        if (!sender.accounts.containsKey(oamtActno)) return fail("E0004", "출금계좌가 고객의 계좌가 아닙니다.");
        if (amount <= 0) return fail("E0005", "이체금액을 입력하세요.");
        if (amount > ONE_TIME_LIMIT) return fail("E0006", "1회 이체한도를 초과하였습니다.");
        BankServer.Customer receiver = holder(request.params.getOrDefault("RECV_ACTNO", ""));
        if (receiver == null) return fail("E0007", "입금계좌가 존재하지 않습니다.");
        String bankCode = request.params.getOrDefault("OPEN_BANK_OWN_CODE", "");
        String fds = request.params.getOrDefault("CRYP_DEVI_INFO", "").isEmpty() ? "20" : "10";
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "")
                .put("RECV_ACT_NAME", receiver.name).put("OAMT_ACT_NAME", sender.name)
                .put("FEE", String.valueOf("48".equals(bankCode) ? 0 : OTHER_BANK_FEE))
                .put("FDS_ERR_CD", fds).put("PRHS_ACTNO_YN", "N"));
    }

    /** 이체 데이터 설정: stages the immediate list after the day-limit check. */
    private BankServer.Response setTrnData(BankServer.Request request) throws JSONException {
        BankServer.Customer sender = request.session.get("TRANSFER_SESSION") == null ? null
                : bank.customers.get((String) request.session.get("PERNO"));
        if (sender == null) return fail("E0003", "이체 세션이 없습니다.");
        JSONArray now = new JSONArray(request.params.getOrDefault("REC_TRN_NOW", "[]"));
        if (now.length() == 0) return fail("E0008", "이체할 내역이 없습니다.");
        long total = 0;
        for (int i = 0; i < now.length(); i++) {
            total += amount(now.getJSONObject(i).optString("TR_AMT"));
        }
        if (spentToday(sender) + total > DAY_LIMIT) return fail("E0009", "1일 이체한도를 초과하였습니다.");
        request.session.put("REC_TRN_NOW", now.toString());
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "")
                .put("QSTN_YN", "N").put("CHUGA_YN", "N").put("SECU_MEDU_TY", "9"));
    }

    /**
     * 이체 실행: needs the authentication result and the staged list; each row moves the money
     * (amount plus fee out, amount in) or fails on its own with ERR_MSG.
     */
    private BankServer.Response execTran(BankServer.Request request) throws JSONException {
        Object staged = request.session.remove("REC_TRN_NOW");
        if (staged == null) return fail("E0010", "이체 정보가 없습니다.");
        JSONObject auth = new JSONObject(request.params.getOrDefault("COMON_INPT_DATA", "{}").isEmpty() ? "{}" : request.params.get("COMON_INPT_DATA"));
        if (auth.length() == 0) return fail("E0011", "인증 결과가 없습니다.");
        BankServer.Customer sender = bank.customers.get((String) request.session.get("PERNO"));
        JSONArray rows = new JSONArray(staged.toString());
        int success = 0;
        long totalAmount = 0, totalFee = 0;
        synchronized (bank) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                long amount = amount(row.optString("TR_AMT"));
                long fee = amount(row.optString("FEE"));
                BankServer.Account from = sender.accounts.get(row.optString("OAMT_ACTNO"));
                BankServer.Customer receiver = holder(row.optString("IAMT_ACTNO"));
                String error = from == null ? "출금계좌가 없습니다."
                        : receiver == null ? "입금계좌가 존재하지 않습니다."
                        : from.balance < amount + fee ? "잔액이 부족합니다." : null;
                if (error == null) {
                    bank.book(from, "이체출금", 0, amount + fee);
                    bank.book(receiver.accounts.get(row.optString("IAMT_ACTNO")), "이체입금", amount, 0);
                    success++;
                    totalAmount += amount;
                    totalFee += fee;
                }
                row.put("ERR_YN", error == null ? "N" : "Y").put("ERR_MSG", error == null ? "" : error);
            }
        }
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "").put("REC_TRN_NOW", rows)
                .put("SUC_CNT", String.valueOf(success)).put("FAIL_CNT", String.valueOf(rows.length() - success))
                .put("TOT_TRN_AMT", totalAmount).put("TOT_TRN_FEE", totalFee).put("TRN_MTHD_TY", "1")
                .put("REG_DTIM", new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date())));
    }

    /** 간편이체(카카오톡 송금) 가능 조회: the amount against the limit and the balance; staged in the session. */
    private BankServer.Response simplePossible(BankServer.Request request) throws JSONException {
        BankServer.Customer sender = request.session.get("TRANSFER_SESSION") == null ? null
                : bank.customers.get((String) request.session.get("PERNO"));
        if (sender == null) return fail("E0003", "이체 세션이 없습니다.");
        BankServer.Account from = sender.accounts.get(request.params.getOrDefault("OAMT_ACTNO", ""));
        long amount = amount(request.params.get("TR_AMT"));
        if (from == null) return fail("E0004", "출금계좌가 고객의 계좌가 아닙니다.");
        if (amount <= 0) return fail("E0005", "이체금액을 입력하세요.");
        if (amount > ONE_TIME_LIMIT || spentToday(sender) + amount > DAY_LIMIT) return fail("E0006", "이체한도를 초과하였습니다.");
        if (from.balance < amount) return fail("E0014", "잔액이 부족합니다.");
        String mobile = request.params.getOrDefault("RECV_MAN_MOBIL_NO", "");
        JSONObject staged = new JSONObject().put("CNVN_TRAN_EXPED", mobile.isEmpty() ? "카카오톡" : "연락처")
                .put("OAMT_ACTNO", from.actno).put("RECV_MAN_MOBIL_NO", mobile)
                .put("RECV_MAN_NAME", request.params.getOrDefault("RECV_MAN_NAME", "")).put("TRAN_AMT", String.valueOf(amount));
        request.session.put("CNVN", staged.toString());
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "").put("CNVN_TRAN_EXPED", staged.get("CNVN_TRAN_EXPED"))
                .put("OAMT_ACTNO", from.actno).put("RECV_MAN_MOBIL_NO", mobile)
                .put("RECV_MAN_NAME", staged.get("RECV_MAN_NAME")).put("TRAN_AMT", staged.get("TRAN_AMT")));
    }

    /**
     * 간편이체 실행: the staged transfer, once authenticated, leaves the sender's account and waits
     * under a claim link (CNVN_REG_URL) for the receiver.
     */
    private BankServer.Response simpleTransfer(BankServer.Request request) throws JSONException {
        Object staged = request.session.remove("CNVN");
        if (staged == null) return fail("E0010", "이체 정보가 없습니다.");
        if (request.params.getOrDefault("AUTH_RESULT", "").isEmpty()) return fail("E0011", "인증 결과가 없습니다.");
        JSONObject transfer = new JSONObject(staged.toString());
        if (!transfer.getString("TRAN_AMT").equals(request.params.get("TRAN_AMT"))) return fail("E0015", "인증한 이체와 다릅니다.");
        BankServer.Customer sender = bank.customers.get((String) request.session.get("PERNO"));
        long amount = Long.parseLong(transfer.getString("TRAN_AMT"));
        String claim;
        synchronized (bank) {
            BankServer.Account from = sender.accounts.get(transfer.getString("OAMT_ACTNO"));
            if (from.balance < amount) return fail("E0014", "잔액이 부족합니다.");
            bank.book(from, "이체출금", 0, amount);
            claim = String.format(Locale.ROOT, "CNVN%06d", claims.size() + 1);
            claims.add(transfer.put("CLAIM", claim));
        }
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date());
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "").put("TR_AMT", transfer.getString("TRAN_AMT"))
                .put("TRAN_AMT", transfer.getString("TRAN_AMT")).put("ACT_NAME", sender.name)
                .put("OAMT_ACTNO", transfer.getString("OAMT_ACTNO")).put("IAMT_ACT_NAME", transfer.getString("RECV_MAN_NAME"))
                .put("IAMT_ACTNO", transfer.getString("RECV_MAN_MOBIL_NO")).put("KAKAO_LINK_DTIM", now)
                .put("CNVN_REG_URL", bank.getDomain() + "/mbmainpt/cnvn/" + claim));
    }

    /** 환전 이체 등록: the KRW transfer it names must have reached the exchange-house account. */
    private BankServer.Response exchangeRequest(BankServer.Request request) throws JSONException {
        BankServer.Customer exchange = holder(request.params.getOrDefault("BANK_ACCOUNT_NUMBER", "").replaceAll("[^0-9]", ""));
        String amount = String.valueOf(amount(request.params.get("KRW_AMT")));
        boolean paid = false;
        if (exchange != null) {
            synchronized (bank) {
                for (JSONObject tr : exchange.accounts.get(request.params.get("BANK_ACCOUNT_NUMBER").replaceAll("[^0-9]", "")).transactions) {
                    paid |= "이체입금".equals(tr.optString("TR_KIND_NM")) && amount.equals(tr.optString("IAMT_TR_AMT"));
                }
            }
        }
        if (!paid || request.params.getOrDefault("TRAN_PROC_DTIM", "").isEmpty()) {
            return fail("E0012", "환전 이체 내역을 확인할 수 없습니다.");
        }
        synchronized (exchangeRequests) {
            exchangeRequests.add(new JSONObject(request.params));
        }
        return BankServer.Response.json(BankServer.commonHead(false, "0000", ""));
    }

    /** 환전 연계 페이지: the exchange requests filed for the account the form names. */
    private BankServer.Response exchangePage(BankServer.Request request) {
        String actno = request.params.getOrDefault("BANK_ACCOUNT_NUMBER", "");
        StringBuilder rows = new StringBuilder();
        synchronized (exchangeRequests) {
            for (JSONObject filed : exchangeRequests) {
                if (actno.equals(filed.optString("BANK_ACCOUNT_NUMBER"))) {
                    rows.append("<li>").append(filed.optString("KRW_AMT")).append("원 ")
                            .append(filed.optString("TRAN_PROC_DTIM")).append("</li>");
                }
            }
        }
        return BankServer.Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>환전</title></head><body>"
                + "<h1>환전 신청</h1><ul>" + rows.toString().replace("<script", "") + "</ul></body></html>");
    }

    private BankServer.Response sendSms(BankServer.Request request) throws JSONException {
        String mobile = request.params.getOrDefault("MOBIL_NO", "");
        String message = request.params.getOrDefault("CHAR_MSG", "");
        if (mobile.replaceAll("[^0-9]", "").length() < 10 || message.isEmpty()) {
            return fail("E0013", "문자 전송 정보가 올바르지 않습니다.");
        }
        synchronized (sentSms) {
            sentSms.add(new JSONObject(request.params));
        }
        return BankServer.Response.json(BankServer.commonHead(false, "0000", ""));
    }
}
