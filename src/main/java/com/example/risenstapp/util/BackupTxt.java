package com.example.risenstapp.util;

/**
 * ListUtil 中随列表一起入栈的备份项(返回上一级时出栈)
 */
public class BackupTxt {
}
