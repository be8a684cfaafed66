package com.beltetec.gcash;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * QR코드 스캔 화면 (방향 고정 없음)
 */
public class EmptyActivity extends CaptureActivity {
}
