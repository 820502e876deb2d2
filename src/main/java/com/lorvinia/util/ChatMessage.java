package com.lorvinia.util;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 带扩展元素的聊天消息: setX 在消息里加入 &lt;x xmlns="namespace"&gt;xml&lt;/x&gt; (如文件消息的 mediadata、提醒消息)
 */
public class ChatMessage extends Message {

    /**
     * @param namespace 扩展的命名空间, 如 linktime:x:msg
     * @param xml       x 元素的内容, 原样写入
     */
    public void setX(final String namespace, final String xml) {
        addExtension(new PacketExtension() {
            @Override
            public String getElementName() {
                return "x";
            }

            @Override
            public String getNamespace() {
                return namespace;
            }

            @Override
            public String toXML() {
                return "<x xmlns=\"" + namespace + "\">" + xml + "</x>";
            }
        });
    }
}
