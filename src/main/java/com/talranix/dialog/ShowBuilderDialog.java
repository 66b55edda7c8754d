package com.talranix.dialog;

/**
 * 只作为RegisteredActivity的字段类型。
 */
public class ShowBuilderDialog {
}
