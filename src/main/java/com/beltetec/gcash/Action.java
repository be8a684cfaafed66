package com.beltetec.gcash;

/**
 * 전달된 url을 표시하는 화면
 */
public class Action extends MainActivity {
    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }
}
