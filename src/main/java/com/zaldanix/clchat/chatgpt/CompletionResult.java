/*
 * Immutable record of one completion call, built by ChatGPT.getCompletions from a successful
 * reply; it keeps the reply message, the token counts, the start and end times and the raw JSON
 * sent and received.
 */
package com.zaldanix.clchat.chatgpt;

/**
 * A reply with its token counts, its timing and the raw text sent and received.
 */
public class CompletionResult {
    private final Message Message;
    private final int CompletionTokens;
    private final int PromptTokens;
    private final long StartTicks;
    private final long EndTicks;
    private final String Sent;
    private final String Response;

    public CompletionResult(Message message, int completionTokens, int promptTokens, long startTicks, long endTicks, String sent, String response) {
        Message = message;
        CompletionTokens = completionTokens;
        PromptTokens = promptTokens;
        StartTicks = startTicks;
        EndTicks = endTicks;
        Sent = sent;
        Response = response;
    }

    public Message getMessage() {
        return Message;
    }

    public int getCompletionTokens() {
        return CompletionTokens;
    }

    public int getPromptTokens() {
        return PromptTokens;
    }

    /**
     * Example: 120 prompt and 30 completion tokens give 150; both counts are 0 when the reply had
     * no usage.
     */
    public int getTotalTokens() {
        return CompletionTokens + PromptTokens;
    }

    /**
     * Milliseconds between the start and end times the caller passed in.
     */
    public long getDurationMS() {
        return EndTicks - StartTicks;
    }

    public String getSentString() {
        return Sent;
    }

    public String getResponseString() {
        return Response;
    }
}
