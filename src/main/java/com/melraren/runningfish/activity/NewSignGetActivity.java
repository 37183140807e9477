package com.melraren.runningfish.activity;

/**
 * 多单签收/拒收/滞留：与 SignGetActivity 同一流程
 */
public class NewSignGetActivity extends SignGetActivity {
}
