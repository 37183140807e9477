package com.melraren.runningfish.bean;

/**
 * 与后台交互的bean继承该类
 * 该类标志是否来判断是否是网络请求的数据
 */
public interface ResponseTag {
}
