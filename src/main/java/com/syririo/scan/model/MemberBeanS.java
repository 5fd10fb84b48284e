package com.syririo.scan.model;

/**
 * One member as the member parsers read it. The login parser fills only mb_idx and mb_token; the
 * member parser fills the profile fields. All stay null until set.
 */
public class MemberBeanS {
    private String mb_idx;
    private String mb_id;
    private String mb_name;
    private String mb_gender;
    private String mb_birth;
    private String mb_phone_number;
    private String mb_login_type;
    private String mb_token;

    public String getMb_idx() {
        return mb_idx;
    }

    public void setMb_idx(String mb_idx) {
        this.mb_idx = mb_idx;
    }

    public void setMb_id(String mb_id) {
        this.mb_id = mb_id;
    }

    public void setMb_name(String mb_name) {
        this.mb_name = mb_name;
    }

    public void setMb_gender(String mb_gender) {
        this.mb_gender = mb_gender;
    }

    public void setMb_birth(String mb_birth) {
        this.mb_birth = mb_birth;
    }

    public void setMb_phone_number(String mb_phone_number) {
        this.mb_phone_number = mb_phone_number;
    }

    public void setMb_login_type(String mb_login_type) {
        this.mb_login_type = mb_login_type;
    }

    public String getMb_token() {
        return mb_token;
    }

    public void setMb_token(String mb_token) {
        this.mb_token = mb_token;
    }
}
