/*
 * Holds one wallet transaction as strings: ids, amount, type, what it was against, particulars,
 * date, previous balance and status. Setters store values as given and nothing is parsed or
 * checked, so any field may be null or empty.
 */
package com.dradetor.beans;

/**
 * One wallet transaction as TransactionDetailsActivity reads it from the server.
 */
public class Transactions {
    private String id;
    private String user_id;
    /**
     * Amount and previous balance stay strings, so a reader that wants a new balance must parse
     * both itself.
     */
    private String amount;
    /**
     * The transaction type is a free string; no set of values is enforced here.
     */
    private String trans_type;
    private String against;
    private String particular;
    private String trans_date;
    private String previous_balance;
    private String status;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    public String getAgainst() {
        return against;
    }

    public void setAgainst(String against) {
        this.against = against;
    }

    public String getParticular() {
        return particular;
    }

    public void setParticular(String particular) {
        this.particular = particular;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public void setTrans_date(String trans_date) {
        this.trans_date = trans_date;
    }

    public String getPrevious_balance() {
        return previous_balance;
    }

    public void setPrevious_balance(String previous_balance) {
        this.previous_balance = previous_balance;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
