/*
 * Immutable-by-convention record of one chat bubble: its side, text, display time and sender name.
 */
package com.elbero.version5.Adata;

public class ChatMessage {

    /**
     * True and false choose the two bubble sides; ChatLayout flips it per sender.
     */
    public boolean left;
    public String message,timestamp,user;

    public ChatMessage(boolean left, String message,String timestamp,String user) {
        super();
        this.left = left;
        this.message = message;
        this.timestamp = timestamp;
        this.user = user;
    }
}
