/*
 * Stand-in for the bank server's account endpoints (account detail, transaction history, the
 * history memo), part of the bank's API server that cannot be had here. They work on the
 * customers and accounts BankServer holds in memory (the same accounts the transfer routes move
 * money between): the balance and history are those accounts' own, and a memo is kept on the
 * transaction it is written for and read back with the history.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AccountRoutes {

    /** Rows of one history page; CONT_TY "Y" and CONT_SEQ tell the app where the next one starts. */
    static final int PAGE_SIZE = 20;
    /** Longest memo the bank keeps (the detail screen lets no more through either). */
    static final int MEMO_MAX = 30;

    public static void install(BankServer bank) {
        AccountRoutes routes = new AccountRoutes(bank);
        bank.on("/mbmainpt/InqComGetActDtl.jct", routes::accountDetail);
        bank.on("/mbmainpt/InqComGetExcpLnTrListInq.jct", routes::history);
        bank.on("/mbmainpt/TrlsitMemoReg.jct", routes::memo);
    }

    private final BankServer bank;

    private AccountRoutes(BankServer bank) {
        this.bank = bank;
    }

    /** The customer holding the account, or null. */
    private BankServer.Customer owner(String actno) {
        for (BankServer.Customer customer : bank.customers.values()) {
            if (customer.accounts.containsKey(actno)) return customer;
        }
        return null;
    }

    /** 계좌 상세 조회: ACTNO → its name, holder, balance and payable amount. */
    private BankServer.Response accountDetail(BankServer.Request request) throws JSONException {
        String actno = request.params.getOrDefault("ACTNO", "");
        BankServer.Customer customer = owner(actno);
        if (customer == null) {
            return BankServer.Response.json(BankServer.commonHead(true, "E1001", "계좌 정보가 없습니다. ACTNO=" + actno));
        }
        BankServer.Account account = customer.accounts.get(actno);
        synchronized (bank) {
            return BankServer.Response.json(BankServer.commonHead(false, "0000", "")
                    .put("ACTNO", actno).put("STOCK_NM", account.remk).put("CU_NM", customer.name)
                    .put("BAL", String.valueOf(account.balance)).put("PAY_POSS_AMT", String.valueOf(Math.max(account.balance, 0))));
        }
    }

    /**
     * 거래내역 조회: the account's transactions from INQ_BEGIN_DATE to INQ_EOT_DATE (yyyyMMdd, both
     * included), of type TR_TY ("0" all, "1" deposits, "2" withdrawals), holding FIND_CHAR in
     * their name or memo, newest first (SORT_TY "1") or oldest first ("2"), PAGE_SIZE rows from
     * CONT_SEQ on. Each row carries its sequence number TR_SEQ, the balance after it (TR_AF_BAL)
     * and its memo (MEMO_CNTN).
     */
    private BankServer.Response history(BankServer.Request request) throws JSONException {
        String actno = request.params.getOrDefault("ACTNO", "");
        BankServer.Customer customer = owner(actno);
        if (customer == null) {
            return BankServer.Response.json(BankServer.commonHead(true, "E1001", "계좌 정보가 없습니다. ACTNO=" + actno));
        }
        String begin = request.params.getOrDefault("INQ_BEGIN_DATE", "");
        String end = request.params.getOrDefault("INQ_EOT_DATE", "");
        if (!begin.matches("\\d{8}") || !end.matches("\\d{8}") || begin.compareTo(end) > 0) {
            return BankServer.Response.json(BankServer.commonHead(true, "E1002", "조회기간을 확인해 주세요. " + begin + "~" + end));
        }
        String type = request.params.getOrDefault("TR_TY", "0");
        String find = request.params.getOrDefault("FIND_CHAR", "");
        int from;
        try {
            from = Integer.parseInt(request.params.getOrDefault("CONT_SEQ", "0"));
        } catch (NumberFormatException e) {
            from = 0;
        }

        List<JSONObject> found = new ArrayList<>();
        synchronized (bank) {
            BankServer.Account account = customer.accounts.get(actno);
            long balance = 0;
            for (int i = 0; i < account.transactions.size(); i++) {
                JSONObject tr = account.transactions.get(i);
                balance += tr.optLong("IAMT_TR_AMT") - tr.optLong("OAMT_TR_AMT");
                String date = tr.optString("TR_DATE");
                String text = tr.optString("TR_KIND_NM") + " " + tr.optString("MEMO") + " " + tr.optString("MEMO_CNTN");
                if (date.compareTo(begin) < 0 || date.compareTo(end) > 0) continue;
                if (!"0".equals(type) && !type.equals(tr.optString("TR_TY"))) continue;
                if (!find.isEmpty() && !text.contains(find)) continue;
                found.add(new JSONObject(tr.toString()).put("TR_SEQ", String.valueOf(i + 1))
                        .put("TR_AF_BAL", String.valueOf(balance)).put("MEMO_CNTN", tr.optString("MEMO_CNTN")));
            }
        }
        if (!"2".equals(request.params.get("SORT_TY"))) Collections.reverse(found);

        JSONArray rec = new JSONArray();
        int to = Math.min(found.size(), Math.max(from, 0) + PAGE_SIZE);
        for (int i = Math.max(from, 0); i < to; i++) rec.put(found.get(i));
        boolean more = to < found.size();
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "")
                .put("DATA_CNT", found.size()).put("REC", rec)
                .put("CONT_TY", more ? "Y" : "N").put("CONT_SEQ", String.valueOf(more ? to : 0)));
    }

    /** 거래내역 메모 등록: MEMO_CNTN is kept on transaction TR_SEQ of ACTNO (an empty one clears it). */
    private BankServer.Response memo(BankServer.Request request) throws JSONException {
        String actno = request.params.getOrDefault("ACTNO", "");
        String memo = request.params.getOrDefault("MEMO_CNTN", "");
        BankServer.Customer customer = owner(actno);
        int seq;
        try {
            seq = Integer.parseInt(request.params.getOrDefault("TR_SEQ", ""));
        } catch (NumberFormatException e) {
            seq = 0;
        }
        synchronized (bank) {
            List<JSONObject> transactions = customer == null ? Collections.emptyList() : customer.accounts.get(actno).transactions;
            if (seq < 1 || seq > transactions.size()) {
                return BankServer.Response.json(BankServer.commonHead(true, "E1003",
                        String.format(Locale.ROOT, "거래내역이 없습니다. ACTNO=%s TR_SEQ=%s", actno, request.params.get("TR_SEQ"))));
            }
            if (memo.length() > MEMO_MAX) {
                return BankServer.Response.json(BankServer.commonHead(true, "E1004", "메모는 " + MEMO_MAX + "자까지 입력할 수 있습니다."));
            }
            transactions.get(seq - 1).put("MEMO_CNTN", memo);
        }
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "").put("ACTNO", actno).put("TR_SEQ", String.valueOf(seq)));
    }
}
