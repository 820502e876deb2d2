package com;

import com.example.basiclibery.BasicApplication;

/**
 * 聊天模块的 Application: 图片显示配置(options)与照片目录(photoPath)继承自 BasicApplication
 */
public class TCApplication extends BasicApplication {
}
