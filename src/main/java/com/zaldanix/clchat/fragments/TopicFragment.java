/*
 * Runs a chat screen that sends typed or spoken text to the selected AI source and shows the
 * exchange as message bubbles. ChatCompletion holds the conversation sent with each request and is
 * rebuilt whenever a topic or command loads. Requests and database reads run on background
 * threads, message rows are saved through the single DBThread, and view changes from those threads
 * are posted back through m_handler. On resume a saved topic is reloaded from the database or a
 * command is started, and a command may first ask its questions and fill the answers into its text
 * before the first send. Credits are charged per reply, long histories are trimmed by marking old
 * exchanges ignored, and placeholder bubbles for speech and pending replies are replaced in place
 * by the real messages.
 */
package com.zaldanix.clchat.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.zaldanix.clchat.App;
import com.zaldanix.clchat.R;
import com.zaldanix.clchat.chatgpt.ChatGPT;
import com.zaldanix.clchat.chatgpt.Completion;
import com.zaldanix.clchat.chatgpt.CompletionResult;
import com.zaldanix.clchat.chatgpt.Gemini;
import com.zaldanix.clchat.chatgpt.Message;
import com.zaldanix.clchat.database.Commands;
import com.zaldanix.clchat.database.Conversations;
import com.zaldanix.clchat.databinding.FragmentTopicBinding;
import com.zaldanix.clchat.helpers.FontScaleHelper;
import com.zaldanix.clchat.helpers.Log;
import com.zaldanix.clchat.helpers.SpeechRecognition;
import com.zaldanix.clchat.helpers.Utility;
import com.zaldanix.clchat.prefs.GeneralPrefs;
import com.google.android.material.snackbar.Snackbar;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TopicFragment extends BaseFragment {
    private static final String TAG = "TopicFragment";
    /**
     * Message rows are saved one at a time, in the order they were asked for.
     */
    private static final ExecutorService DBThread = Executors.newSingleThreadExecutor();
    /**
     * Set in onCreateView and nulled in onDestroyView. Several posted callbacks test it, or
     * IsAttached, before touching views, because they can run after the view is gone.
     */
    private FragmentTopicBinding binding;

    /**
     * Database id of the open topic. 0 means a new topic with no saved row yet, and the first
     * message saved through addMessageToDBThreaded creates that row and replaces the 0.
     */
    private long TopicID = 0;
    /**
     * Command the topic runs, or 0 for none. While it is 0, createCompletion starts the
     * conversation with the default system command from preferences.
     */
    private long CommandID = 0;
    private String CommandName = null;
    /**
     * Taken from the command's showCommand column (true when it is 1). When true, a reloaded topic
     * shows the system command as a bubble and a freshly loaded command opens with a reply at
     * once.
     */
    public boolean ShowCommand = false;
    private String TopicName = null;

    /**
     * Sent and Response pick the user and reply layouts. SentSpecial is used for system commands
     * and for the message built from question answers, and tapping such a bubble opens the command
     * editor.
     */
    private enum MessageType {Sent, Response, SentSpecial}

    /**
     * Conversation sent with each request: an optional system message followed by user and
     * assistant turns. clearMessages replaces it, and both the UI thread and the request thread
     * append to it.
     */
    private Completion ChatCompletion = null;

    /**
     * Question flow for commands whose question columns are filled. Questions are shown one at a
     * time, each reply lands in Answers at the same index, and QuestionCommand is the template
     * whose $1, $2 markers are replaced by those answers.
     */
    private List<String> Questions = new ArrayList<String>();
    private List<String> Answers = new ArrayList<String>();
    private int QuestionIndex = 0;
    private boolean IsAskingQuestions = false;
    private String QuestionCommand = null;
    /**
     * Stays true after asking ends, so a reloaded topic leaves out the system command and shows
     * its first saved user message as the built command.
     */
    private boolean HadQuestions = false;

    /**
     * Pending-reply bubble with animated dots. addMessageToLayout and addGPTErrorMessageToLayout
     * take it over instead of inflating a new bubble, so the reply appears where the dots were.
     */
    private View ResponseProgressLayout = null;
    private boolean ShowingResponseProgressLayout = false;
    private Runnable ResponseProgressLayoutRunnable = null;

    /**
     * Sent bubble that shows speech while it is being recognized. The next Sent or SentSpecial
     * message reuses it instead of adding a new bubble.
     */
    private View SpeechProgressLayout = null;
    private boolean ShowingSpeechProgressLayout = false;

    /**
     * Non-null while the suggestions check is scheduled, which stops startNoActivityDelay from
     * posting a second one. onNoActivityDelay clears it once the suggestions are shown.
     */
    private Runnable NoActivityDelayRunnable = null;

    /**
     * Bubble whose context menu was opened last. The Copy item reads its text, because
     * onContextItemSelected does not receive the view.
     */
    private View LastContextMenuView = null;

    /**
     * Total tokens of the latest exchange. verifyMaxTokensForPrompt compares it against 2000 to
     * decide whether the oldest exchange is left out of later prompts.
     */
    private int LastTokensUsed = 0;

    /**
     * Tallest visible window height seen so far, taken as the height with no keyboard.
     * LastRootHeight holds the height last handled, so layouts that keep the same height do
     * nothing.
     */
    private int HighestRootHeight = 0;
    private int LastRootHeight = 0;
    private ViewTreeObserver.OnGlobalLayoutListener KeyboardLayoutListener = null;

    /**
     * Holds -1 until the first send, which lets updateCredits show only the plain balance. Each
     * send resets it to 0, and a successful reply stores the credits charged for it.
     */
    private double LastCreditsUsedCommand = -1.0;

    /**
     * Timeout passed to each completion call. It drops to 30000 after a reply comes back empty
     * with no error flagged, and stays there for later requests on this screen.
     */
    private int CompletionTimeoutMS = ChatGPT.getDefaultTimeoutMS();

    public TopicFragment() {
        // Picks the topics menu resource for this screen. onMenuItem handles its new-topic item.
        MenuID = R.menu.menu_topics;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An "id" argument opens that topic and turns off restoring the last one. "commandID" is
        // read only when there is no "id".
        boolean bRestoreLastID = true;
        Bundle bundle = getArguments();
        if (bundle != null) {
            TopicID = 0;
            CommandID = 0;
            if (bundle.containsKey("id")) {
                TopicID = bundle.getLong("id");
                bRestoreLastID = false;
            } else {
                if (bundle.containsKey("commandID"))
                    CommandID = bundle.getLong("commandID");
            }
        }

        // Reopens the last topic only when neither id was given. Example: an empty bundle restores
        // the last topic, while an explicit id of 0 opens a new topic and a commandID starts that
        // command.
        if (TopicID == 0 && CommandID == 0 && bRestoreLastID == true)
            TopicID = App.Prefs.General.getLastTopicID();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        binding = FragmentTopicBinding.inflate(inflater, container, false);

        // Checks again whether the message list should be pinned to the top each time the
        // container is laid out, for example after a bubble is added.
        binding.constraintMain.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                updateScrollViewMaxHeight();
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonSend();
            }
        });

        binding.buttonAISource.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAISource();
            }
        });

        updateCredits();
        updateDebugDisplay();
        shiftEditTextOnKeyboard();

        updateAISourceDisplay();

        // Posted so the review prompt check runs after view creation has finished, not during it.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                checkLaunchCounterForDialog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard listener sits in the window's observer, which outlives this view.
        requireActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(KeyboardLayoutListener);
        // Queued callbacks that still run after this point meet a null binding, which is why many
        // of them check IsAttached or binding first.
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads from the database on every resume, so the bubbles and ChatCompletion are rebuilt
        // each time the screen returns to the front. A topic id takes priority over a command id.
        if (TopicID != 0)
            loadTopic(TopicID);
        else if (CommandID != 0)
            loadCommand(CommandID);
        else
            loadTopic(0);
        updateListeningDisplay();
        startChatGPTLatencyListener();

        // Sets the model on the ChatCompletion that exists at this point and passes Gemini the
        // user API key setting, without a toast.
        updateAISourceAndKey(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The latency listener is registered through a static ChatGPT call, so it is cleared here
        // to stop latency callbacks while the screen is paused.
        stopChatGPTLatencyListener();
    }

    /**
     * Synchronized with the other methods that write bubbles. Empty or null text only reaches
     * onDebugTest, and nothing is sent.
     */
    private synchronized void sendMessage(String sMessage) {
        if (sMessage == null || sMessage.length() == 0) {
            onDebugTest();
            return;
        }

        MessageType messageType = MessageType.Sent;
        // While questions are pending, the text is an answer. addAnswer can end the flow on the
        // last answer, and the answers are then built into one message shown as SentSpecial.
        // Otherwise the next question is shown and nothing is sent yet.
        if (IsAskingQuestions) {
            addAnswer(sMessage);

            if (IsAskingQuestions) {
                nextQuestion();
                return;
            } else {
                sMessage = buildMessageWithQuestionAnswer();
                messageType = MessageType.SentSpecial;
            }
        }

        Log.d(TAG, "sendText(" + sMessage + ")");

        // A balance of 0 or less blocks the send. In the question flow the answers have already
        // been recorded and shown by then.
        if (App.Prefs.General.getCredits() <= 0) {
            Log.d(TAG, "sendText() Ignoring, out of credits");
            showMessage(getString(R.string.error_out_of_credits));

            return;
        }

        // A lone "-" on an empty list sends the completion as it stands, with no user message, so
        // the model speaks first. loadCommand uses this for commands that open on their own. Any
        // child view counts toward the message count, including placeholders and error bubbles.
        boolean bOpen = sMessage.equalsIgnoreCase("-") && getMessageCount() == 0;
        if (bOpen)
            sMessage = null;

        // The system message is shown as a bubble only in debug mode or when the conversation
        // opens this way.
        if (App.Prefs.General.isDebugMode() || bOpen == true) {
            if (ChatCompletion.Messages.size() > 0 && ChatCompletion.Messages.get(0).getRoleType() == Message.RoleType.System) {
                addMessageToLayout(ChatCompletion.Messages.get(0).Content, MessageType.SentSpecial);
            }
        }

        // Before the new turn is added, drops an earlier error bubble together with the failed
        // user bubble and its ChatCompletion entry, so the failed text isn't sent again alongside
        // this one.
        removeGPTErrorMessageFromLayout(true);

        if (bOpen == false) {
            addMessageToLayout(sMessage, messageType);
            ChatCompletion.addMessage(new Message(Message.RoleType.User, sMessage));
        }

        // Send stays disabled until the request thread posts back success or failure, each of
        // which enables it again.
        showProgress();
        binding.buttonSend.setEnabled(false);
        showResponseProgressLayout(true);

        startSendMessageThread(sMessage);

    }

    /**
     * Returns null or a result whose message may be null; the caller checks error.HasError first
     * and then the message.
     */
    private CompletionResult getCompletion(Completion completion, ChatGPT.ChatGPTError error) {
        CompletionResult result;
        // Gemini has its own call and every other source goes to ChatGPT, each using the current
        // timeout.
        if (App.Prefs.General.getAISource() == GeneralPrefs.AI_SOURCE_GEMINI) {
             result = Gemini.getCompletions(completion, error, CompletionTimeoutMS);
        } else {
            result = ChatGPT.getCompletions(completion, error, CompletionTimeoutMS);
        }

        return result;
    }

    /**
     * Runs the request on a new thread and posts view changes to m_handler. sMessage is used only
     * for saving and for the retry bubble, because the request sends ChatCompletion, which already
     * holds the user turn.
     */
    private void startSendMessageThread(final String sMessage) {
        // Set to 0 rather than -1 so updateCredits shows the usage line from now on. It stays 0 if
        // the request fails.
        LastCreditsUsedCommand = 0;
        Thread thread = new Thread() {
            @Override
            public void run() {
                Message messageResponse = null;
                final ChatGPT.ChatGPTError error = new ChatGPT.ChatGPTError();
                // Captured once, so the request and the model lookup below both use this object
                // even if ChatCompletion is replaced while the request runs.
                Completion sendCompletion = ChatCompletion;


                CompletionResult completionResult = getCompletion(sendCompletion, error);
                if (completionResult != null)
                    messageResponse = completionResult.getMessage();

                // Model code stored with each saved row and used to price its tokens.
                long lModelID = Conversations.toModel(sendCompletion.Model);
                if (error.HasError == true) {
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addGPTErrorMessageToLayout(sMessage, error.ErrorCode);
                            hideProgress();
                            // The messages below need the fragment's view, which the user may have
                            // left during the request.
                            if (IsAttached == false)
                                return;

                            if (binding != null)
                                binding.buttonSend.setEnabled(true);
                            showResponseProgressLayout(false);
                            showMessage(getServerErrorMessage());

                            // An exhausted-quota error from Gemini also shows an indefinite
                            // snackbar that leads to the support screen, in addition to the error
                            // bubble. It comes last, since a later snackbar replaces it.
                            if (App.Prefs.General.getAISource() == GeneralPrefs.AI_SOURCE_GEMINI && error.ErrorCode != null && error.ErrorCode.equalsIgnoreCase("RESOURCE_EXHAUSTED"))
                                onGeminiErrorResourceExhausted();
                        }
                    });
                } else {
                    // Both rows go through addMessageToDB, which queues them on DBThread in this
                    // order. The user row carries the prompt tokens and the raw sent and received
                    // strings, and the reply row carries the completion tokens. An opened
                    // conversation (null sMessage) saves only the reply.
                    if (messageResponse != null) {
                        ChatCompletion.addMessage(messageResponse);
                        if (sMessage != null && sMessage.length() > 0)
                            addMessageToDB(sMessage, MessageType.Sent, completionResult.getPromptTokens(), lModelID, completionResult.getSentString(), completionResult.getResponseString());

                        // updateDailyTokens is called either way and returns the credits for this
                        // exchange, but when usage isn't tracked nothing is charged. Example: a
                        // charge of 12.5 against a balance of 100 leaves 87.5, which is saved at
                        // once.
                        double credits = App.DB.DailyTokens.updateDailyTokens(completionResult.getCompletionTokens(), completionResult.getPromptTokens(), lModelID);
                        if (isCompletionTokensUsageTracked() == false)
                            credits = 0;

                        LastCreditsUsedCommand = credits;
                        addMessageToDB(messageResponse.Content, MessageType.Response, completionResult.getCompletionTokens(), lModelID);
                        credits = App.Prefs.General.getCredits();
                        credits -= LastCreditsUsedCommand;
                        App.Prefs.General.setCredits(credits);
                        App.Prefs.save();

                        Message finalMessageResponse = messageResponse;
                        // The new total is checked straight away so that the next request can
                        // already leave out the oldest exchange.
                        LastTokensUsed = completionResult.getTotalTokens();
                        Log.d(TAG, "LastTokensUsed: " + LastTokensUsed);

                        verifyMaxTokensForPrompt();

                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // If the user has left the screen, the views are skipped. The
                                // reply is already in ChatCompletion and queued for saving.
                                if (IsAttached == false)
                                    return;

                                addMessageToLayout(finalMessageResponse.Content, MessageType.Response);
                                hideProgress();
                                binding.buttonSend.setEnabled(true);
                                showResponseProgressLayout(false);
                                updateCredits();
                                // When AutoSpeakResponsesIfMicrophoneActive is set and the
                                // microphone is listening, the reply is also read aloud.
                                if (AutoSpeakResponsesIfMicrophoneActive && isListening())
                                    startSpeaking(finalMessageResponse.Content);
                            }
                        });
                    } else {
                        m_handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (IsAttached == false)
                                    return;

                                // An empty reply with no error flag raises the timeout to 30000
                                // for later requests before the retry bubble is shown.
                                CompletionTimeoutMS = 30000;
                                addGPTErrorMessageToLayout(sMessage);
                                hideProgress();
                                binding.buttonSend.setEnabled(true);
                                showResponseProgressLayout(false);
                                showMessage(getServerErrorMessage());
                            }
                        });
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * With false, removes the pending bubble. With true, appends a received bubble showing "." and
     * starts a 500 ms cycle of ".", "..", "...", "." that stops once the flag clears or the bubble
     * is taken over.
     */
    private void showResponseProgressLayout(boolean bShow) {
        Log.d(TAG, "showResponseProgressLayout(" + bShow + ")");
        if (IsAttached == false)
            return;

        if (binding == null)
            return;

        if (bShow == false) {
            if (ResponseProgressLayout != null) {
                binding.linearLayoutMessages.removeView(ResponseProgressLayout);
                ResponseProgressLayout = null;
            }

            ShowingResponseProgressLayout = false;
            return;
        }

        // Inflating with a parent attaches the row and returns the parent, so the new bubble is
        // read back as the last child.
        View view = getLayoutInflater().inflate(R.layout.message_received, binding.linearLayoutMessages);
        if (view != null) {
            view = binding.linearLayoutMessages.getChildAt(binding.linearLayoutMessages.getChildCount() - 1);
            TextView textView = view.findViewById(R.id.textViewMessage);
            if (textView != null)
                textView.setText(".");

            ResponseProgressLayout = view;
            // Created once and reused. It reposts itself every 500 ms while
            // ShowingResponseProgressLayout is true and the bubble still exists.
            if (ResponseProgressLayoutRunnable == null) {
                ResponseProgressLayoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (ShowingResponseProgressLayout == false)
                            return;

                        if (ResponseProgressLayout == null)
                            return;

                        TextView textView = ResponseProgressLayout.findViewById(R.id.textViewMessage);
                        if (textView == null)
                            return;

                        String sText = textView.getText().toString();
                        if (sText.length() >= 3)
                            sText = ".";
                        else
                            sText += ".";
                        textView.setText(sText);

                        m_handler.postDelayed(ResponseProgressLayoutRunnable, 500);
                    }
                };
            }

            m_handler.postDelayed(ResponseProgressLayoutRunnable, 500);
        }

        m_handler.post(new Runnable() {
            public void run() {
                binding.scrollViewMessages.fullScroll(View.FOCUS_DOWN);
            }
        });

        // The flag is set after the first tick is scheduled; that tick runs 500 ms later, when the
        // flag is already true.
        ShowingResponseProgressLayout = true;
    }

    /**
     * Null or empty text removes the speech bubble. Any other text creates the bubble on first use
     * and afterwards only updates its text, so successive partial results keep rewriting one
     * bubble.
     */
    private void showSpeechProgressLayout(String sText) {
        Log.d(TAG, "showSpeechProgressLayout(" + sText + ")");
        if (IsAttached == false)
            return;

        if (sText == null || sText.length() == 0) {
            if (SpeechProgressLayout != null) {
                binding.linearLayoutMessages.removeView(SpeechProgressLayout);
                SpeechProgressLayout = null;
            }

            ShowingSpeechProgressLayout = false;
        } else {
            View view = SpeechProgressLayout;

            if (SpeechProgressLayout == null) {
                getLayoutInflater().inflate(R.layout.message_sent, binding.linearLayoutMessages);
                view = binding.linearLayoutMessages.getChildAt(binding.linearLayoutMessages.getChildCount() - 1);
                SpeechProgressLayout = view;
            }

            if (view != null) {
                TextView textView = view.findViewById(R.id.textViewMessage);
                if (textView != null)
                    textView.setText(sText);
            }

            m_handler.post(new Runnable() {
                public void run() {
                    binding.scrollViewMessages.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    }

    /**
     * Empty text adds nothing. The first real bubble hides the start image and the suggestions.
     */
    private synchronized void addMessageToLayout(String sMessage, MessageType messageType) {
        if (IsAttached == false)
            return;

        if (sMessage == null || sMessage.length() == 0)
            return;

        binding.imageMain.setVisibility(View.GONE);
        binding.layoutSuggestions.setVisibility(View.GONE);

        // Only the log line is cut to 50 characters plus "..."; the bubble gets the full text.
        String sLogMessage = sMessage.length() > 50 ? sMessage.substring(0, 50) + "..." : sMessage;

        Log.d(TAG, "addMessageToLayout(" + messageType + ", " + sLogMessage + ")");

        View addedView = null;
        // A placeholder of the matching kind is reused in place, keeping its position in the list.
        // Its text, font and listeners are then set below as for a newly inflated bubble.
        if ((messageType == MessageType.Sent || messageType == MessageType.SentSpecial) && SpeechProgressLayout != null) {
            addedView = SpeechProgressLayout;
            SpeechProgressLayout = null;
            ShowingSpeechProgressLayout = false;
        } else if (messageType == MessageType.Response && ResponseProgressLayout != null) {
            addedView = ResponseProgressLayout;
            ResponseProgressLayout = null;
            ShowingResponseProgressLayout = false;
        }

        if (addedView == null) {
            int nInflateID = 0;
            switch (messageType) {
            case Response:
                nInflateID = R.layout.message_received;
                break;
            case Sent:
                nInflateID = R.layout.message_sent;
                break;
            case SentSpecial:
                nInflateID = R.layout.message_sentspecial;
                break;
            }
            getLayoutInflater().inflate(nInflateID, binding.linearLayoutMessages);
            addedView = binding.linearLayoutMessages.getChildAt(binding.linearLayoutMessages.getChildCount() - 1);
        }

        if (addedView != null) {
            TextView textView = addedView.findViewById(R.id.textViewMessage);
            if (textView != null) {
                textView.setText(sMessage);
                // Scales the text by the font-scale preference, truncated to an int.
                FontScaleHelper.scaleFont(textView, (int)App.Prefs.General.getFontScale());
            }

            m_handler.post(new Runnable() {
                public void run() {
                    binding.scrollViewMessages.fullScroll(View.FOCUS_DOWN);
                }
            });

            // Tapping a reply toggles reading it aloud. Tapping a SentSpecial bubble opens the
            // command editor, and a plain Sent bubble gets no click action.
            if (messageType == MessageType.Response) {
                addedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isSpeaking())
                            stopSpeaking();
                        else {
                            TextView text = view.findViewById(R.id.textViewMessage);
                            startSpeaking(text.getText().toString());
                        }
                    }
                });
            } else if (messageType == MessageType.SentSpecial) {
                addedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onEditCommand();
                    }
                });
            }

            // Each bubble added here gets the copy and share context menu.
            registerForContextMenu(addedView);
        }
    }

    private synchronized void addGPTErrorMessageToLayout(String sMessageSent) {
        addGPTErrorMessageToLayout(sMessageSent, null);
    }

    /**
     * Builds a red italic error bubble tagged "error" so removeGPTErrorMessageFromLayout can find
     * it. Tapping the bubble retries the same text.
     */
    private synchronized void addGPTErrorMessageToLayout(String sMessageSent, String sErrorCode) {
        if (IsAttached == false)
            return;

        // The default text names the current source's server. Only the invalid-key codes below
        // replace it.
        String sError = getServerErrorMessage() + "\n" + getString(R.string.tap_to_retry);
        // Both spellings of the invalid-key code get a message about the key. For Gemini the
        // text depends on whether a non-blank user key is in use.
        if (sErrorCode != null && (sErrorCode.equalsIgnoreCase("invalid_api_key") || sErrorCode.equalsIgnoreCase("API_KEY_INVALID"))) {
            if (App.Prefs.General.getAISource() == GeneralPrefs.AI_SOURCE_GEMINI) {
                if (App.Prefs.General.getUseAPIKey() && Utility.isNullOrWhiteSpace(App.Prefs.General.getAPIKey()) == false)
                    sError = getString(R.string.error_invalid_private_key);
                else
                    sError = getString(R.string.gemini_error_invalid_token);
            } else
                sError = getString(R.string.gpt_error_invalid_token);
        }

        binding.imageMain.setVisibility(View.GONE);
        binding.layoutSuggestions.setVisibility(View.GONE);

        Log.d(TAG, "addGPTErrorMessageToLayout()");

        // Any older error bubble, and the bubble just before it, is removed before this one is
        // added.
        removeGPTErrorMessageFromLayout(true);

        View addedView = null;
        // Takes over the pending-reply bubble, so the error appears where the dots were.
        if (ResponseProgressLayout != null) {
            addedView = ResponseProgressLayout;
            ResponseProgressLayout = null;
            ShowingResponseProgressLayout = false;
        }

        if (addedView == null) {
            getLayoutInflater().inflate(R.layout.message_received, binding.linearLayoutMessages);
            addedView = binding.linearLayoutMessages.getChildAt(binding.linearLayoutMessages.getChildCount() - 1);
        }

        if (addedView != null) {
            TextView textView = addedView.findViewById(R.id.textViewMessage);
            if (textView != null) {
                textView.setText(sError);
                textView.setTypeface(null, Typeface.ITALIC);
                textView.setTextColor(getContext().getColor(R.color.red));

            }
            addedView.setTag("error");

            m_handler.post(new Runnable() {
                public void run() {
                    binding.scrollViewMessages.fullScroll(View.FOCUS_DOWN);
                }
            });

            // Retry removes only this bubble and resends. The failed user turn is still the last
            // entry in ChatCompletion, so it goes out again without a second copy.
            addedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeGPTErrorMessageFromLayout(false);
                    startSendMessageThread(sMessageSent);
                }
            });
        }
    }

    private void removeGPTErrorMessageFromLayout(boolean bIgnoreLastMessage) {
        if (IsAttached == false)
            return;

        boolean bRemove = false;
        boolean foundTag = false;
        // Walks the message list from newest to oldest and removes every bubble tagged "error".
        // When bIgnoreLastMessage is true it also removes the one bubble just before each error
        // bubble, and the failed user message with it from ChatCompletion. With the list
        // [A, B, error], true leaves [A] and false leaves [A, B].
        for (int i = binding.linearLayoutMessages.getChildCount() - 1; i >= 0; i--) {
            View child = binding.linearLayoutMessages.getChildAt(i);
            Object tag = child.getTag();
            if (tag != null && tag instanceof String && ((String) tag).equalsIgnoreCase("error")) {
                bRemove = true;
                foundTag = true;
            }

            if (bRemove == false && bIgnoreLastMessage == true && foundTag == true) {
                bRemove = true;
                foundTag = false;
                int nLast = ChatCompletion.Messages.size() - 1;
                if (nLast >= 0 && ChatCompletion.Messages.get(nLast).getRoleType() == Message.RoleType.User)
                    ChatCompletion.Messages.remove(nLast);
            }

            if (bRemove == true) {
                binding.linearLayoutMessages.removeView(child);
                bRemove = false;
            }
        }
    }

    /**
     * Empties the list and builds a fresh ChatCompletion for the current CommandID and AI source.
     */
    private void clearMessages() {
        binding.linearLayoutMessages.removeAllViews();
        ChatCompletion = createCompletion();
    }

    private void onNewTopic() {
        stopSpeaking();
        createNewTopic(false);
    }

    /**
     * Starts over with TopicID 0. A kept CommandID restarts that command from the beginning,
     * including its questions. Passing true also drops the command and opens a blank topic.
     */
    public void createNewTopic(boolean bClearCommand) {
        Log.d(TAG, "onNewTopic()");
        TopicID = 0;
        if (bClearCommand)
            CommandID = 0;

        if (CommandID != 0)
            loadCommand(CommandID);
        else
            loadTopic(0);

        hideProgress();
        binding.buttonSend.setEnabled(true);
    }

    /**
     * The command name wins over the topic name, and with neither the new-topic string is used.
     */
    private void updateTitle() {
        if (CommandName != null && CommandName.length() > 0)
            setTitle(CommandName);
        else if (TopicName != null && TopicName.length() > 0)
            setTitle(TopicName);
        else
            setTitle(getString(R.string.new_topic));
    }

    /**
     * Shows the start image only while the list is empty and records this topic as the one to
     * reopen; a new topic records 0.
     */
    private void postLoad() {
        updateTitle();
        binding.imageMain.setVisibility(getMessageCount() == 0 ? View.VISIBLE : View.GONE);

        if (TopicID != App.Prefs.General.getLastTopicID()) {
            App.Prefs.General.setLastTopicID(TopicID);
        }
    }

    /**
     * Resets per-topic state before a load. ChatCompletion is kept here because the caller has
     * just rebuilt it in clearMessages.
     */
    private void loadInit() {
        TopicID = 0;
        CommandID = 0;
        CommandName = null;
        ShowCommand = false;

        TopicName = null;

        Questions.clear();
        Answers.clear();

        QuestionIndex = 0;
        IsAskingQuestions = false;

        HadQuestions = false;
        QuestionCommand = null;
        LastTokensUsed = 0;

        NextSentIndex = SpeechRecognition.getSentIndex();
        if (ChatCompletion == null)
            ChatCompletion = createCompletion();
    }

    /**
     * Clears the screen, then for a saved topic reads its record, command and message rows on a
     * new thread and rebuilds the bubbles and ChatCompletion on the UI thread. Id 0 gives an empty
     * new topic.
     */
    private void loadTopic(final long lTopicID) {
        Log.d(TAG, "loadTopic(" + lTopicID + ")");

        clearMessages();

        loadInit();
        TopicID = lTopicID;
        if (TopicID > 0) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // TopicName, CommandID, CommandName, ShowCommand and HadQuestions are written
                    // on this thread and read by the posted block below.
                    final ContentValues valuesTopic = App.DB.Topics.getRecordAsValues(TopicID);
                    if (valuesTopic != null) {
                        TopicName = valuesTopic.getAsString("name");
                        CommandID = valuesTopic.getAsLong("commandID");
                    }

                    String sCommand = null;
                    if (CommandID != 0) {
                        ContentValues valuesCommand = App.DB.Commands.getRecordAsValues(CommandID);
                        if (valuesCommand != null) {
                            CommandName = valuesCommand.getAsString("name");
                            ShowCommand = valuesCommand.getAsLong("showCommand") == 1;
                            sCommand = valuesCommand.getAsString("command");

                            // Only checks whether any question column is filled. Once the topic
                            // exists, the questions themselves aren't needed.
                            for (int i = 1; i <= Commands.Fields.getQuestionCount(); i++) {
                                String sQuestion = valuesCommand.getAsString(Commands.Fields.getQuestionColumn(i));

                                if (sQuestion != null && sQuestion.trim().length() > 0) {
                                    HadQuestions = true;
                                    break;
                                }
                            }
                        }
                    }

                    if (App.Prefs.General.isDebugMode() && sCommand == null && CommandID == 0)
                        sCommand = App.Prefs.General.getDefaultSystemCommand();

                    // Rows come back oldest first, so bubbles and ChatCompletion follow the order
                    // of the conversation.
                    List<ContentValues> records = App.DB.Conversations.getRecordsAsValues("topicID=?", new String[]{Long.toString(lTopicID)}, "modified ASC");

                    final String sCommandMessage = sCommand;
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (records != null) {
                                // Cleared again because CommandID is now known, and
                                // createCompletion adds the default system command only when there
                                // is no command.
                                clearMessages();
                                ChatCompletion.MaxTokens = 600;

                                // With questions, the command text was already sent inside the
                                // built first message, so it is not added as a system message.
                                if (HadQuestions == false && sCommandMessage != null && sCommandMessage.length() > 0) {
                                    Message message = new Message(Message.RoleType.System, sCommandMessage);
                                    ChatCompletion.Messages.add(message);

                                    if (ShowCommand == true || App.Prefs.General.isDebugMode())
                                        addMessageToLayout(sCommandMessage, MessageType.SentSpecial);
                                }

                                long lTokens = 0;
                                long lTokensCompletions = 0;
                                long lTokensPrompt = 0;
                                boolean bFirst = true;
                                for (ContentValues values : records) {
                                    String sMessage = values.getAsString("message");
                                    String sRole = values.getAsString("role");

                                    Message.RoleType roleType = Message.toRoleType(sRole);
                                    // Each user row sets the prompt tokens and each assistant row
                                    // the completion tokens, so the pair summed at a reply is that
                                    // exchange's total.
                                    if (roleType == Message.RoleType.User)
                                        lTokensPrompt = values.getAsLong("promptTokens");
                                    else if (roleType == Message.RoleType.Assistant)
                                        lTokensCompletions = values.getAsLong("completionTokens");

                                    switch (roleType) {
                                    case User:
                                        // With questions, the first saved user row is the built
                                        // command, so it gets the special bubble.
                                        if (bFirst == true && HadQuestions == true)
                                            addMessageToLayout(sMessage, MessageType.SentSpecial);
                                        else
                                            addMessageToLayout(sMessage, MessageType.Sent);
                                        break;
                                    case Assistant:
                                        addMessageToLayout(sMessage, MessageType.Response);
                                        break;
                                    }

                                    Message message = new Message(roleType, sMessage);
                                    ChatCompletion.Messages.add(message);

                                    // Example: a user row with 1500 prompt tokens and a reply with
                                    // 600 completion tokens give 2100, at or above 2000, so the
                                    // oldest exchange is marked ignored. Each reply over the limit
                                    // marks one more exchange.
                                    if (roleType == Message.RoleType.Assistant) {
                                        lTokens = lTokensCompletions + lTokensPrompt;

                                        LastTokensUsed = (int)lTokens;
                                        verifyMaxTokensForPrompt();
                                    }

                                    if (bFirst == true)
                                        bFirst = false;
                                }
                            }

                            Log.d(TAG, "LastTokensUsed: " + LastTokensUsed);
                            postLoad();
                        }
                    });
                }
            };
            thread.start();
        } else {
            postLoad();
            startNoActivityDelay();
        }
    }

    /**
     * Clears the screen and reads the command on a new thread. On the UI thread it then either
     * starts asking the command's questions or adds the command as the system message, and may
     * send at once.
     */
    private void loadCommand(final long lCommandID) {
        Log.d(TAG, "loadCommand(" + lCommandID + ")");

        clearMessages();

        loadInit();
        CommandID = lCommandID;
        if (CommandID > 0) {
            Thread thread = new Thread() {
                @Override
                public void run() {
                    final ContentValues valuesCommand = App.DB.Commands.getRecordAsValues(lCommandID);
                    String sCommand = null;
                    if (valuesCommand != null)
                        sCommand = valuesCommand.getAsString("command");

                    // appID is also the category that picks the suggestion icon in
                    // onNoActivityDelay.
                    final long lCategoryID = valuesCommand != null ? valuesCommand.getAsLong("appID") : 0;
                    CommandName = valuesCommand != null ? valuesCommand.getAsString("name") : null;
                    ShowCommand = valuesCommand != null && valuesCommand.getAsLong("showCommand") == 1;

                    if (valuesCommand != null) {
                        // Questions are gathered in column order from 1 to getQuestionCount, and
                        // blank columns are skipped, so $1 refers to the first filled question.
                        for (int i = 1; i <= Commands.Fields.getQuestionCount(); i++) {
                            String sQuestion = valuesCommand.getAsString(Commands.Fields.getQuestionColumn(i));
                            if (sQuestion != null && sQuestion.trim().length() > 0)
                                Questions.add(sQuestion);
                        }
                    }

                    IsAskingQuestions = Questions != null && Questions.size() > 0;
                    HadQuestions = IsAskingQuestions;

                    final String sCommandMessage = sCommand;
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // postLoad runs before clearMessages here, so the start image still
                            // shows until the first bubble hides it.
                            postLoad();
                            clearMessages();

                            // With questions, the command is held back as the template for
                            // buildMessageWithQuestionAnswer. Otherwise it becomes the system
                            // message.
                            if (IsAskingQuestions)
                                QuestionCommand = sCommandMessage;
                            else
                                ChatCompletion.addMessage(new Message(Message.RoleType.System, sCommandMessage));

                            ChatCompletion.MaxTokens = 600;

                            // 6 is the appID that onNoActivityDelay shows with the game icon. Such
                            // commands, and those with ShowCommand set, open with a reply at once
                            // through the "-" path of sendMessage.
                            if (IsAskingQuestions) {
                                nextQuestion();
                            } else if (lCategoryID == 6 || ShowCommand == true) {
                                sendMessage("-");
                            }

                        }
                    });
                }
            };
            thread.start();
        } else {
            postLoad();
            // No command to load, so the suggestions are hidden.
            binding.layoutSuggestions.setVisibility(View.GONE);
        }
    }

    private void setTitle(String sTitle) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(sTitle);
        }
    }

    /**
     * Returns null for null or empty text and otherwise the first 40 characters. Example: a
     * 55-character message gives its first 40.
     */
    private String getTopicName(String sName) {
        if (sName != null && sName.length() != 0) {
            if (sName.length() > 40)
                sName = sName.substring(0, 40);

            return sName;
        }

        return null;
    }

    private void addMessageToDB(String sMessage, final MessageType messageType, long lTokens, long lModel) {
        addMessageToDB(sMessage, messageType, lTokens, lModel, null, null);
    }

    /**
     * Queues the save on DBThread and afterwards refreshes the title on the UI thread, since the
     * first save of a new topic sets TopicName.
     */
    private void addMessageToDB(String sMessage, final MessageType messageType, long lTokens, long lModel, String sSentJSON, String sResponseJSON) {
        Log.d(TAG, "addMessageToDB(" + sMessage + ", " + messageType + ", " + lTokens + ")");

        // Captured before queuing so the follow-up can tell whether the save created a topic.
        final long lCurrentTopicID = TopicID;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                addMessageToDBThreaded(sMessage, messageType, System.currentTimeMillis(), lTokens, lModel, sSentJSON, sResponseJSON);

                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateTitle();

                        // Example: a new topic starts at 0 and the first save sets TopicID to the
                        // new row id, so that id becomes the last topic and is saved in the
                        // background.
                        if (TopicID != lCurrentTopicID) {
                            App.Prefs.General.setLastTopicID(TopicID);
                            App.Prefs.saveInBackground();
                        }
                    }
                });
            }
        };
        DBThread.execute(runnable);
    }

    /**
     * Runs on DBThread, so the user message is saved before its response. For a new topic, the
     * first save creates the topic record and names it from its text, and later ones only update
     * "modified".
     */
    private synchronized void addMessageToDBThreaded(String sMessage, MessageType messageType, long lTimeStamp, long lTokens, long lModel, String sSentJSON, String sResponseJSON) {
        // The topic is named from whichever message is saved first: normally the user's text, or
        // the reply text for a conversation that opened itself.
        if (TopicID == 0) {
            ContentValues values = new ContentValues();
            TopicName = getTopicName(sMessage);
            values.put("name", TopicName);
            values.put("commandID", CommandID);
            values.put("modified", lTimeStamp);
            values.put("created", lTimeStamp);
            if (ChatCompletion != null)
                values.put("maxTokens", ChatCompletion.MaxTokens);
            TopicID = App.DB.Topics.addRecord(values);
        } else {
            ContentValues values = new ContentValues();
            values.put("modified", lTimeStamp);
            App.DB.Topics.updateRecord(TopicID, values);
        }

        ContentValues values = new ContentValues();
        values.put("topicID", TopicID);
        // Credits for the row come from its tokens and model. This file passes only Sent and
        // Response here.
        if (messageType == MessageType.Sent) {
            values.put("role", Message.toRole(Message.RoleType.User));
            values.put("promptTokens", lTokens);
            values.put("credits", Conversations.getCreditsFromPromptToken(lTokens, lModel));
        } else if (messageType == MessageType.Response) {
            values.put("role", Message.toRole(Message.RoleType.Assistant));
            values.put("completionTokens", lTokens);
            values.put("credits", Conversations.getCreditsFromCompletionToken(lTokens, lModel));
        }
        values.put("message", sMessage);
        values.put("model", lModel);

        if (sSentJSON != null)
            values.put("sentJSON", sSentJSON);

        if (sResponseJSON != null)
            values.put("responseJSON", sResponseJSON);

        values.put("modified", lTimeStamp);
        values.put("created", lTimeStamp);
        App.DB.Conversations.addRecord(values);
    }

    private Completion createCompletion() {
        // The default system command is included only when no command is set.
        return createCompletion(CommandID == 0);
    }

    /**
     * Chooses the model by AI source and starts with an empty message list and MaxTokens 600.
     * updateAISourceAndKey later sets ChatCompletion.Model by source, which can replace the name
     * chosen here.
     */
    private Completion createCompletion(boolean bSystemCommand) {
        Completion completion;

        switch ((int)App.Prefs.General.getAISource()) {
            case GeneralPrefs.AI_SOURCE_CHATGPT_3_5: completion = new Completion("gpt-3.5-turbo-1106"); break;
            case GeneralPrefs.AI_SOURCE_GEMINI: completion = new Completion(Gemini.MODEL_GEMINI_PRO); break;
            case GeneralPrefs.AI_SOURCE_CHATGPT_4: completion = new Completion("gpt-4-1106-preview"); break;
            default: completion = null; break;
        }

        completion.Messages = new ArrayList<Message>();
        if (bSystemCommand)
            completion.Messages.add(new Message(Message.RoleType.System, App.Prefs.General.getDefaultSystemCommand()));

        completion.MaxTokens = 600;

        return completion;
    }

    @Override
    protected boolean onMenuItem(int id) {
        if (IsAttached == false)
            return false;

        if (binding == null)
            return false;

        boolean bHandled = super.onMenuItem(id);
        if (bHandled == false) {
            if (id == R.id.action_new_topic) {
                bHandled = true;
                onNewTopic();
            }
        }

        return bHandled;
    }

    /**
     * Counts every child view, including placeholders and error bubbles, not just conversation
     * turns.
     */
    private int getMessageCount() {
        return binding.linearLayoutMessages.getChildCount();
    }

    /**
     * Partial results update the speech bubble only while listening, and are always reported as
     * handled.
     */
    @Override
    protected boolean onPartialSpeechResults(String sText) {
        super.onPartialSpeechResults(sText);
        if (IsAttached == false)
            return false;

        boolean bHandled = true;
        if (sText != null && sText.length() > 0 && isListening()) {
            Log.d(TAG, "onPartialSpeechResults() " + sText);
            showSpeechProgressLayout(sText);
        }

        return bHandled;
    }

    /**
     * When the base class handles the result, only the speech bubble is cleared. Otherwise final
     * text is sent while listening.
     */
    @Override
    protected boolean onSpeechResults(String sText) {
        boolean bHandled = super.onSpeechResults(sText);
        if (IsAttached == false)
            return false;

        if (bHandled == true) {
            showSpeechProgressLayout(null);
            return bHandled;
        }

        if (sText != null && sText.length() > 0 && isListening()) {
            Log.d(TAG, "onSpeechResults() " + sText);
            // When listening while speaking, text that matches the last spoken reply is taken as
            // the device hearing itself and is dropped.
            if (LastTTSText != null && App.Prefs.Audio.isListenWhileSpeaking() && Utility.isTextPartialSame(LastTTSText, sText))
                Log.d(TAG, "onSpeechResults() ignoring text, same as last chat response");
            else
                sendMessage(sText);
            showSpeechProgressLayout(null);
            bHandled = true;
        }

        return bHandled;
    }

    @Override
    protected void onBeginningOfSpeech() {
        super.onBeginningOfSpeech();
        if (IsAttached == false)
            return;

        if (ShowingSpeechProgressLayout == false)
            showSpeechProgressLayout("...");
    }

    @Override
    public void startListening() {
        // Swaps the text input for the listening panel and refreshes the debug labels.
        super.startListening();
        if (IsAttached == false)
            return;

        updateListeningDisplay();
        updateDebugDisplay();
    }

    @Override
    public void stopListening() {
        // Restores the text input and removes any half-recognized speech bubble.
        super.stopListening();
        if (IsAttached == false)
            return;

        updateListeningDisplay();
        showSpeechProgressLayout(null);
    }

    /**
     * Hides suggestions and, unless a check is already pending, schedules one 10000 ms later.
     */
    private void startNoActivityDelay() {
        if (IsAttached == false)
            return;

        Log.d(TAG, "startNoActivityDelay()");

        binding.layoutSuggestions.setVisibility(View.GONE);

        if (NoActivityDelayRunnable == null) {
            NoActivityDelayRunnable = new Runnable() {
                @Override
                public void run() {
                    // Counts non-system messages; suggestions appear only if none were added by
                    // the time the delay ends.
                    int nUserResponses = 0;

                    if (ChatCompletion != null) {
                        for (Message message : ChatCompletion.Messages) {
                            if (message.getRoleType() != Message.RoleType.System)
                                nUserResponses++;
                        }
                    }

                    if (nUserResponses == 0) {
                        Log.d(TAG, "startNoActivityDelay() No messages sent yet, displaying suggestions");
                        onNoActivityDelay();
                    } else
                        Log.d(TAG, "startNoActivityDelay() Messages have been sent, not displaying suggestions (" + nUserResponses + " messages)");
                }
            };

            m_handler.postDelayed(NoActivityDelayRunnable, 10000);
        }
    }

    /**
     * Picks up to 4 random commands as suggestion tiles and shows them. Tapping a tile loads that
     * command.
     */
    private void onNoActivityDelay() {
        if (IsAttached == false) {
            Log.d(TAG, "onNoActivityDelay() suppressed, not attached");
            return;
        }

        Log.d(TAG, "onNoActivityDelay()");

        long lTime = System.currentTimeMillis();
        Random rand = new Random(lTime);
        Map<Long, Boolean> uniqueTypes = new HashMap<Long, Boolean>();

        int nSuggestions = 4;
        List<ContentValues> suggestions = new ArrayList<ContentValues>();

        List<ContentValues> records = App.DB.Commands.getRecordsAsValues();
        List<ContentValues> sameType = new ArrayList<ContentValues>();
        if (records != null && records.size() > 0) {
            // Each pick is removed from records. The first command of each appID becomes a
            // suggestion, and later ones of an appID already used are set aside. Example: appIDs
            // 1, 1 and 2 give two suggestions here and one set aside.
            while (suggestions.size() < nSuggestions && records.size() > 0) {
                int nIndex = rand.nextInt(records.size());
                ContentValues values = records.get(nIndex);
                long lAppID = values.getAsLong("appID");

                if (uniqueTypes.containsKey(lAppID) == false) {
                    uniqueTypes.put(lAppID, true);
                    suggestions.add(values);
                } else
                    sameType.add(values);

                records.remove(nIndex);
            }

            // Fills the remaining slots from the set-aside commands when there were fewer than 4
            // distinct appIDs. Each pick is taken out of sameType, so none is suggested twice.
            while (suggestions.size() < nSuggestions && sameType.size() > 0) {
                int nIndex = rand.nextInt(sameType.size());
                ContentValues values = sameType.get(nIndex);
                suggestions.add(values);
                sameType.remove(nIndex);
            }
        }

        binding.layoutSuggestions.removeAllViews();
        for (int i = 0; i < suggestions.size(); i++) {
            ContentValues values = suggestions.get(i);

            getLayoutInflater().inflate(R.layout.command_suggestion, binding.layoutSuggestions);
            View view = binding.layoutSuggestions.getChildAt(binding.layoutSuggestions.getChildCount() - 1);

            ImageView imageView = view.findViewById(R.id.imageSuggestion);
            TextView textView = view.findViewById(R.id.textSuggestion);

            int nResource = R.drawable.answer_question;
            textView.setText(values.getAsString("name"));
            // appID picks the icon; values outside 1 to 6 keep the answer icon.
            switch (values.getAsInteger("appID")) {
            case 1: nResource = R.drawable.answer_question; break;
            case 2: nResource = R.drawable.write_article; break;
            case 3: nResource = R.drawable.tell_story; break;
            case 4: nResource = R.drawable.translation; break;
            case 5: nResource = R.drawable.letter; break;
            case 6: nResource = R.drawable.game; break;
            }
            imageView.setImageResource(nResource);

            final long lCommandID = values.getAsLong("_id");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadCommand(lCommandID);
                }
            });
        }
        binding.layoutSuggestions.setVisibility(View.VISIBLE);
        // Cleared so a later startNoActivityDelay can schedule the check again.
        NoActivityDelayRunnable = null;

        // Suggestions may now overlap the input, so that check runs again.
        checkInputNotBlocked();
    }

    /**
     * Negative values count as 0 and the sum is truncated. Example: 1.7 for voice and 2.6 for the
     * command give 4.3, returned as 4.
     */
    private int getLastCreditsUsed() {
        double creditsUsedVoice = 0;
        if (LastCreditsUsedVoice > 0)
            creditsUsedVoice = LastCreditsUsedVoice;

        double creditsUsed = 0;
        if (LastCreditsUsedCommand > 0)
            creditsUsed = LastCreditsUsedCommand;

        creditsUsed += creditsUsedVoice;
        return (int) creditsUsed;
    }

    /**
     * Reposts itself to the UI thread when called from elsewhere, since it writes to a view.
     */
    private void updateCredits() {
        if (isUIThread() == false) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    updateCredits();
                }
            });
            return;
        }

        NumberFormat format = NumberFormat.getNumberInstance();
        String sCurrent = format.format((long) App.Prefs.General.getCredits());

        String sText = "";
        int credits = getLastCreditsUsed();
        Log.d(TAG, "LastCreditsUsedVoice: " + LastCreditsUsedVoice + ", LastCreditsUsedCommand: " + LastCreditsUsedCommand);
        // Shows the usage line once either last-used value has been set to 0 or more. Only while
        // both are still negative does it show the plain balance.
        if (credits > 0 || LastCreditsUsedVoice >= 0 || LastCreditsUsedCommand >= 0)
            sText = Utility.getString(getString(R.string.credit_usage), Integer.toString(credits), Long.toString((long) App.Prefs.General.getCredits()));
        else {
            sText = getString(R.string.credits) + ": " + sCurrent;
        }

        binding.textViewCredits.setText(sText);
    }

    @Override
    protected void onPrefChanged(String sKey) {
        super.onPrefChanged(sKey);
        if (IsAttached == false)
            return;

        if (sKey != null && sKey.equalsIgnoreCase("credits")) {
            updateCredits();
        }
    }

    /**
     * Debug mode shows the amplitude and latency labels with zero values until real readings
     * arrive, and otherwise hides them all.
     */
    private void updateDebugDisplay() {
        boolean bDebug = App.Prefs.General.isDebugMode();

        if (bDebug) {
            String sText;
            sText = getString(R.string.current_amplitude_abbreviation) + ": 0";
            binding.textDebugCurrentAmplitude.setText(sText);

            sText = getString(R.string.average_amplitude_abbreviation) + ": 0";
            binding.textDebugAverageAmplitude.setText(sText);

            sText = getString(R.string.target_amplitude_abbreviation) + ": 0";
            binding.textDebugTargetAmplitude.setText(sText);

            sText = getString(R.string.last_speech_amplitude_abbreviation) + ": 0";
            binding.textDebugLastSpeechAmplitude.setText(sText);

            sText = Utility.getString(getString(R.string.average_latency_completions), "0");
            binding.textDebugAverageLatencyCompletions.setText(sText);

            sText = Utility.getString(getString(R.string.average_latency_speech_to_text), "0");
            binding.textDebugAverageLatencySpeechToText.setText(sText);

            sText = Utility.getString(getString(R.string.average_latency_text_to_speech), "0");
            binding.textDebugAverageLatencyTextToSpeech.setText(sText);
        }

        binding.textDebugCurrentAmplitude.setVisibility(bDebug ? View.VISIBLE : View.GONE);
        binding.textDebugAverageAmplitude.setVisibility(bDebug ? View.VISIBLE : View.GONE);
        binding.textDebugTargetAmplitude.setVisibility(bDebug ? View.VISIBLE : View.GONE);
        binding.textDebugLastSpeechAmplitude.setVisibility(bDebug ? View.VISIBLE : View.GONE);
        binding.textDebugAverageLatencyCompletions.setVisibility(bDebug ? View.VISIBLE : View.GONE);
        binding.textDebugAverageLatencySpeechToText.setVisibility(bDebug ? View.VISIBLE : View.GONE);
        binding.textDebugAverageLatencyTextToSpeech.setVisibility(bDebug ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onAmplitudeStatus(int nAmplitude, int nAverageLast20, int nTargetAmplitude, int nLastSpoken) {
        // Readings reach the labels only in debug mode. The average is over the last 20 samples,
        // as the parameter name states.
        super.onAmplitudeStatus(nAmplitude, nAverageLast20, nTargetAmplitude, nLastSpoken);
        if (IsAttached == false)
            return;

        if (App.Prefs.General.isDebugMode()) {
            String sText;
            sText = getString(R.string.current_amplitude_abbreviation) + ": " + nAmplitude;
            binding.textDebugCurrentAmplitude.setText(sText);

            sText = getString(R.string.average_amplitude_abbreviation) + ": " + nAverageLast20;
            binding.textDebugAverageAmplitude.setText(sText);

            sText = getString(R.string.target_amplitude_abbreviation) + ": " + nTargetAmplitude;
            binding.textDebugTargetAmplitude.setText(sText);

            sText = getString(R.string.last_speech_amplitude_abbreviation) + ": " + nLastSpoken;
            binding.textDebugLastSpeechAmplitude.setText(sText);
        }
    }

    @Override
    protected void onSpeechRecognitionError(int nErrorCode, String sError) {
        super.onSpeechRecognitionError(nErrorCode, sError);
        if (IsAttached == false)
            return;

        showSpeechProgressLayout(null);
    }

    @Override
    protected void onSpeechProcessing(SpeechRecognition.ProcessingState state) {
        // Shows whether the recognizer is listening or processing partial or full speech. Other
        // states leave the label as it is.
        super.onSpeechProcessing(state);
        if (IsAttached == false)
            return;

        if (state == SpeechRecognition.ProcessingState.Listening)
            binding.textListening.setText(R.string.listening);
        else if (state == SpeechRecognition.ProcessingState.ProcessingPartial)
            binding.textListening.setText(R.string.processing_voice_partial);
        else if (state == SpeechRecognition.ProcessingState.ProcessingFull)
            binding.textListening.setText(R.string.processing_voice);
    }

    @Override
    protected void onSpeakingState(final SpeakingState state) {
        super.onSpeakingState(state);
        if (IsAttached == false)
            return;

        // Posted to the UI thread, where the label and input hint are set for each state; any
        // state other than preparing or playing restores the listening texts.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == SpeakingState.Preparing) {
                    binding.textListening.setText(R.string.preparing_text);
                    binding.editTextSend.setHint(R.string.preparing_text);
                } else if (state == SpeakingState.Playing) {
                    binding.textListening.setText(R.string.speaking);
                    binding.editTextSend.setHint(R.string.speaking);
                } else {
                    binding.textListening.setText(R.string.listening);
                    binding.editTextSend.setHint(R.string.question);
                }
            }
        });
    }

    private void updateListeningDisplay() {
        if (isListening()) {
            // INVISIBLE keeps the text input's space in the layout while the listening panel
            // shows.
            binding.layoutText.setVisibility(View.INVISIBLE);
            binding.layoutListening.setVisibility(View.VISIBLE);
        } else {
            binding.layoutText.setVisibility(View.VISIBLE);
            binding.layoutListening.setVisibility(View.GONE);
        }
    }

    @Override
    protected void stopMicrophoneCalibration() {
        super.stopMicrophoneCalibration();
        // Calibration can leave a speech bubble behind, so it is removed here.
        showSpeechProgressLayout(null);
    }

    private void onChatGPTLatency(long lCompletionMS, long lTextToSpeechMS, long lSpeechToTextMS) {
        String sText;

        sText = Utility.getString(getString(R.string.average_latency_completions), Long.toString(lCompletionMS));
        binding.textDebugAverageLatencyCompletions.setText(sText);

        sText = Utility.getString(getString(R.string.average_latency_speech_to_text), Long.toString(lSpeechToTextMS));
        binding.textDebugAverageLatencySpeechToText.setText(sText);

        sText = Utility.getString(getString(R.string.average_latency_text_to_speech), Long.toString(lTextToSpeechMS));
        binding.textDebugAverageLatencyTextToSpeech.setText(sText);
    }

    private void startChatGPTLatencyListener() {
        // Latency reports are posted to the UI thread before the labels are written.
        ChatGPT.setLatencyListener(new ChatGPT.OnLatencyListener() {
            @Override
            public void onLatency(long lCompletionMS, long lTextToSpeechMS, long lSpeechToTextMS) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChatGPTLatency(lCompletionMS, lTextToSpeechMS, lSpeechToTextMS);
                    }
                });
            }
        });
    }

    private void stopChatGPTLatencyListener() {
        ChatGPT.setLatencyListener(null);
    }

    /**
     * Shows the next question as a reply bubble and advances the index. Once all are shown it does
     * nothing.
     */
    private void nextQuestion() {
        if (Questions == null)
            return;

        if (Questions.size() == 0)
            return;

        if (QuestionIndex >= Questions.size())
            return;

        String sQuestion = Questions.get(QuestionIndex++);
        addMessageToLayout(sQuestion, MessageType.Response);
    }

    /**
     * Records the answer and shows it as a sent bubble. Asking ends when there are as many answers
     * as questions.
     */
    private void addAnswer(String sAnswer) {
        if (Answers == null)
            return;

        Answers.add(sAnswer);
        addMessageToLayout(sAnswer, MessageType.Sent);

        if (Answers.size() == Questions.size())
            IsAskingQuestions = false;
    }

    /**
     * Replaces $1, $2 and so on with the trimmed answers in order. Example: "Write about $1 in $2
     * words" with answers " cats " and "100" gives "Write about cats in 100 words". Returns null
     * with no questions or no answers.
     */
    private String buildMessageWithQuestionAnswer() {
        String sFormatted = null;

        if (Questions == null || Questions.size() == 0)
            return null;

        if (Answers == null || Answers.size() == 0)
            return null;

        sFormatted = QuestionCommand;
        for (int i = 0; i < Answers.size(); i++) {
            String sAnswer = Answers.get(i);
            sAnswer = sAnswer.trim();
            sFormatted = sFormatted.replace("$" + (i + 1), sAnswer);
        }

        return sFormatted;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Every bubble registered in addMessageToLayout gets the chat-bubble menu. The view is
        // kept for the Copy item.
        super.onCreateContextMenu(menu, view, menuInfo);
        Activity activity = getActivity();
        activity.getMenuInflater().inflate(R.menu.menu_chatbubble, menu);

        LastContextMenuView = view;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Copy and Share are handled here and return true. Any other item returns the base class
        // result.
        boolean bHandled = super.onContextItemSelected(item);

        if (item.getItemId() == R.id.action_copy_to_clipboard) {
            View view = LastContextMenuView;
            if (view != null) {
                TextView textView = view.findViewById(R.id.textViewMessage);
                String sText = textView.getText().toString();
                App.copyToClipboard(getContext(), sText);
                showMessage(getString(R.string.copied_to_clipboard), Snackbar.LENGTH_SHORT);
            }
        } else if (item.getItemId() == R.id.action_share) {
            shareTopic();
        } else {
            return bHandled;
        }

        return true;
    }

    /**
     * Builds one text of every user and assistant turn in ChatCompletion, including turns marked
     * Ignore, separated by blank lines, and opens the share chooser. System messages are left out.
     */
    private void shareTopic() {
        Log.d(TAG, "shareTopic()");
        try {
            String sShare = "";

            for (Message message : ChatCompletion.Messages) {
                if (message.getRoleType() == Message.RoleType.System)
                    continue;

                if (sShare.length() > 0)
                    sShare += "\n\n";

                if (message.getRoleType() == Message.RoleType.User) {
                    String sMessage = Utility.getString(getString(R.string.sent_message), message.Content);
                    sShare += sMessage;
                } else if (message.getRoleType() == Message.RoleType.Assistant) {
                    String sMessage = Utility.getString(getString(R.string.received_message), message.Content);
                    sShare += sMessage;
                }
            }

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, sShare);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, null));
        } catch (Exception e) {
            Log.e(TAG, "shareTopic()", e);
        }
    }

    private int m_iLastScrollViewKeyboardHeight = 0;
    private boolean m_bScrollViewPinnedTop = false;
    private void updateScrollViewMaxHeight() {
        updateScrollViewMaxHeight(m_iLastScrollViewKeyboardHeight);
    }

    private void updateScrollViewMaxHeight(int nKeyboardHeight) {
        // Compares the measured heights of the container and the message list; the keyboard height
        // argument isn't used in the calculation.
        final int nVisibleHeight = binding.constraintMain.getMeasuredHeight();
        int nMessagesLinearLayoutHeight = binding.linearLayoutMessages.getMeasuredHeight();

        // Once the messages are taller than the container, the scroll view is pinned to the top so
        // it fills the space. Otherwise its top constraint is cleared so short chats stay anchored
        // at the bottom. Applying a ConstraintSet lays the container out again, so it is applied
        // only when the pinning changes.
        boolean bPinnedTop = nMessagesLinearLayoutHeight > nVisibleHeight;
        if (bPinnedTop == m_bScrollViewPinnedTop)
            return;

        m_bScrollViewPinnedTop = bPinnedTop;
        if (bPinnedTop) {
            ConstraintSet set = new ConstraintSet();
            set.clone(binding.constraintMain);
            set.connect(R.id.scrollViewMessages, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.applyTo(binding.constraintMain);
        } else {
            ConstraintSet set = new ConstraintSet();
            set.clone(binding.constraintMain);
            set.clear(R.id.scrollViewMessages, ConstraintSet.TOP);
            set.applyTo(binding.constraintMain);
        }
    }

    /**
     * Once the last exchange used 2000 tokens or more, marks the oldest user or reply message that
     * isn't yet ignored, plus the reply right after a user message, as Ignore for later prompts.
     * System messages are kept.
     */
    private void verifyMaxTokensForPrompt() {
        Completion completion = ChatCompletion;
        int nMaxTokensToAllow = 2000;

        if (LastTokensUsed < nMaxTokensToAllow || completion == null)
            return;

        Log.d(TAG, "verifyMaxTokensForPrompt() Reducing messages from history (LastTokensUsed: " + LastTokensUsed + ")");
        int nMessages = completion.Messages.size();
        // Only one exchange is marked per call, because the loop stops after the first candidate.
        for (int i = 0; i < nMessages; i++) {
            Message message = completion.Messages.get(i);
            if (message.getRoleType() == Message.RoleType.System)
                continue;

            if (message.Ignore == true)
                continue;

            Log.d(TAG, "verifyMaxTokensForPrompt() Ignoring message for future prompts: [" + message.Role + "] " + message.Content);
            message.Ignore = true;

            if (message.getRoleType() == Message.RoleType.User && (i + 1) < nMessages) {
                Message messageNext = completion.Messages.get(i + 1);
                if (messageNext.getRoleType() == Message.RoleType.Assistant) {
                    messageNext.Ignore = true;
                    Log.d(TAG, "verifyMaxTokensForPrompt() Ignoring message for future prompts: [" + messageNext.Role + "] " + messageNext.Content);
                }
            }

            break;
        }

        Log.d(TAG, "Prompt: " + completion.toJSON());
    }

    /**
     * Opens the command editor with the current command id; a topic with no command does nothing.
     */
    private void onEditCommand() {
        if (CommandID == 0)
            return;

        Log.d(TAG, "onEditCommand(" + CommandID + ")");

        Bundle args = new Bundle();
        args.putLong("id", CommandID);
        navigate(R.id.CommandsEditFragment, args);
    }

    /**
     * Derives the keyboard height from the visible window frame and moves the input up by that
     * much. Example: a tallest height of 2000 and a current one of 1200 give a bottom margin of
     * 800, and returning to 2000 gives 0.
     */
    private void shiftEditTextOnKeyboard() {
        final View root = binding.getRoot();
        KeyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (binding == null)
                    return;

                Rect r = new Rect();
                binding.getRoot().getWindowVisibleDisplayFrame(r);

                if (r.height() > HighestRootHeight)
                    HighestRootHeight = r.height();

                if (r.height() > 0) {
                    if (LastRootHeight != r.height()) {
                        LastRootHeight = r.height();
                        if (r.height() < HighestRootHeight)
                            shiftEditTextMarginForKeyboard(HighestRootHeight - r.height());
                        else
                            shiftEditTextMarginForKeyboard(0);
                    }
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(KeyboardLayoutListener);
    }

    /**
     * Moves the input bar up by the margin, then checks overlap with the suggestions and image,
     * and re-checks the list pinning.
     */
    private void shiftEditTextMarginForKeyboard(int nMarginBottom) {
        Log.d(TAG, "shiftEditTextMarginForKeyboard(" + nMarginBottom + ")");

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)binding.linearLayoutBottomInput.getLayoutParams();
        params.bottomMargin = nMarginBottom;
        binding.linearLayoutBottomInput.setLayoutParams(params);

        checkInputNotBlocked();
        updateScrollViewMaxHeight(nMarginBottom);
    }

    /**
     * Posted so positions are read after the new layout. If the input's top is above the
     * suggestions' bottom, the suggestions are hidden; otherwise the image is hidden if the input
     * overlaps it. Example: input top at 900 with suggestions at 700 and 300 tall (bottom 1000)
     * hides the suggestions.
     */
    private void checkInputNotBlocked() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (binding == null)
                    return;

                int[] inputLocation = new int[2];
                int[] suggestionsLocation = new int[2];
                int[] imageLocation = new int[2];
                binding.linearLayoutBottomInput.getLocationInWindow(inputLocation);
                binding.layoutSuggestions.getLocationInWindow(suggestionsLocation);
                binding.imageMain.getLocationInWindow(imageLocation);

                int suggestionBottom = suggestionsLocation[1] + binding.layoutSuggestions.getMeasuredHeight();
                int imageBottom = imageLocation[1] + binding.imageMain.getMeasuredHeight();
                if (inputLocation[1] < suggestionBottom)
                    binding.layoutSuggestions.setVisibility(View.GONE);
                else if (inputLocation[1] < imageBottom)
                    binding.imageMain.setVisibility(View.GONE);
            }
        });
    }

    private void updateAISourceDisplay() {
        String sText = null;
        // An unknown source leaves the button text null.
        switch ((int) App.Prefs.General.getAISource()) {
            case GeneralPrefs.AI_SOURCE_CHATGPT_3_5: sText = getString(R.string.ai_source_chatgpt_3_5); break;
            case GeneralPrefs.AI_SOURCE_GEMINI: sText = getString(R.string.ai_source_gemini); break;
            case GeneralPrefs.AI_SOURCE_CHATGPT_4: sText = getString(R.string.ai_source_chatgpt_4); break;
        }
        binding.buttonAISource.setText(sText);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)binding.layoutTopPanelLeft.getLayoutParams();
        // In debug mode the left panel takes weight 1 to share the row with the debug labels;
        // otherwise it wraps its content.
        if (App.Prefs.General.isDebugMode() == false) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.weight = 0;
            binding.layoutTopPanelLeft.setLayoutParams(params);
        } else {
            params.width = 0;
            params.weight = 1;
            binding.layoutTopPanelLeft.setLayoutParams(params);
        }
    }

    private void toggleAISource() {
        int nAISource = (int) App.Prefs.General.getAISource();

        // Cycles ChatGPT 3.5 → ChatGPT 4 → Gemini → ChatGPT 3.5, and any unknown value resets to
        // ChatGPT 3.5.
        switch (nAISource) {
            case GeneralPrefs.AI_SOURCE_CHATGPT_3_5: nAISource = GeneralPrefs.AI_SOURCE_CHATGPT_4; break;
            case GeneralPrefs.AI_SOURCE_GEMINI: nAISource = GeneralPrefs.AI_SOURCE_CHATGPT_3_5; break;
            case GeneralPrefs.AI_SOURCE_CHATGPT_4: nAISource = GeneralPrefs.AI_SOURCE_GEMINI; break;
            default: nAISource = GeneralPrefs.AI_SOURCE_CHATGPT_3_5; break;
        }

        // The new source is applied at once to the button, the current completion's model and
        // Gemini's key, with a toast.
        App.Prefs.General.setAISource(nAISource);
        updateAISourceAndKey(true);
    }

    /**
     * Applies the selected source: updates the button, sets the model on the current
     * ChatCompletion and gives Gemini the user API key only when the use-key preference is on, or
     * null otherwise. An unknown source sets a null model.
     */
    private void updateAISourceAndKey(boolean bShowToast) {
        String sToast = null;
        String sModel = null;
        String sKey = null;
        switch ((int)App.Prefs.General.getAISource()) {
        case GeneralPrefs.AI_SOURCE_CHATGPT_3_5:
            sToast = getString(R.string.chatgpt35_info);
            sModel = "gpt-3.5-turbo";
            break;
        case GeneralPrefs.AI_SOURCE_GEMINI:
            sToast = getString(R.string.gemini_info);
            sModel = Gemini.MODEL_GEMINI_PRO;
            break;
        case GeneralPrefs.AI_SOURCE_CHATGPT_4:
            sToast = getString(R.string.chatgpt4_info);
            sModel = "gpt-4-1106-preview";
            break;
        }

        updateAISourceDisplay();

        if (bShowToast)
            showMessage(sToast, Toast.LENGTH_SHORT);

        if (ChatCompletion != null)
            ChatCompletion.Model = sModel;

        if (App.Prefs.General.getUseAPIKey())
            sKey = App.Prefs.General.getAPIKey();
        Gemini.setUserAPIKey(sKey);
    }

    private boolean isCompletionTokensUsageTracked() {
        if (App.Prefs.General.getAISource() == GeneralPrefs.AI_SOURCE_GEMINI) {
            // Starts from the current time and overwrites each field, so the cutoff is an exact
            // local instant.
            Calendar calNoTracking = Calendar.getInstance();
            Calendar calNow = Calendar.getInstance();
            calNoTracking.set(Calendar.YEAR, 2024);
            calNoTracking.set(Calendar.MONTH, Calendar.MAY);
            calNoTracking.set(Calendar.DAY_OF_MONTH, 1);
            calNoTracking.set(Calendar.HOUR_OF_DAY, 0);
            calNoTracking.set(Calendar.MINUTE, 0);
            calNoTracking.set(Calendar.SECOND, 0);
            calNoTracking.set(Calendar.MILLISECOND, 0);

            // For Gemini, token use is not tracked before the fixed cutoff built above (local
            // midnight in the default time zone), nor while a user API key is in use. Every other
            // source is always tracked.
            if (calNow.getTimeInMillis() < calNoTracking.getTimeInMillis())
                return false;

            if (Gemini.isUserAPIKey())
                return false;
        }
        return true;
    }

    /**
     * Picks the connection-error text for the current source: Gemini for Gemini, ChatGPT for
     * everything else.
     */
    private String getServerErrorMessage() {
        String sError = null;
        if (App.Prefs.General.getAISource() == GeneralPrefs.AI_SOURCE_GEMINI)
            sError = getString(R.string.server_error_unable_to_connect_to_gemini);
        else
            sError = getString(R.string.server_error_unable_to_connect_to_chatgpt);

        return sError;
    }

    /**
     * Does nothing beyond its debug check. sendMessage calls it when the text is empty.
     */
    private void onDebugTest() {
        if (App.Prefs.General.isDebugMode() == false)
            return;
    }

    private void onGeminiErrorResourceExhausted() {
        Log.d(TAG, "onGeminiErrorResourceExhausted()");
        // The snackbar stays until dismissed. Its OK action opens the support screen.
        Snackbar snackbar = Snackbar.make(binding.getRoot(), R.string.gemini_error_resource_exhausted, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigate(R.id.SupportFragment);
            }
        });
        snackbar.show();
    }

    /**
     * Prompts for a review only when none has been left, the launch count is at least 10, and 7
     * days have passed since the last prompt. A stored prompt time of 0 puts the limit 7 days
     * after the epoch, so a first prompt passes.
     */
    private void checkLaunchCounterForDialog() {
        if (App.Prefs.General.hasLeftReview()) {
            Log.d(TAG, "checkLaunchCounterForDialog() User has already left a review");
            return;
        }

        if (App.Prefs.General.getLaunchCount() < 10) {
            Log.d(TAG, "checkLaunchCounterForDialog() LaunchCount = " + App.Prefs.General.getLaunchCount());
            return;
        }

        Calendar calMinTime = Calendar.getInstance();
        calMinTime.setTimeInMillis(App.Prefs.General.getLastReviewDialogPromptTime());
        calMinTime.add(Calendar.DAY_OF_MONTH, 7);

        if (calMinTime.getTimeInMillis() > System.currentTimeMillis()) {
            Log.d(TAG, "checkLaunchCounterForDialog() Already prompted within last 7 days (" + App.getDateTimeFormatCL(getContext()).format(App.Prefs.General.getLastReviewDialogPromptTime()) + ")");
            return;
        }

        Log.d(TAG, "checkLaunchCounterForDialog() Launching prompt for review (Last prompt: " + (App.Prefs.General.getLastReviewDialogPromptTime() == 0 ? "Never" : App.getDateTimeFormatCL(getContext()).format(App.Prefs.General.getLastReviewDialogPromptTime())) + ")");
        showDialogAskForReview();
    }

    private void showDialogAskForReview() {
        Log.d(TAG, "showDialogAskForReview()");
        // The prompt time is saved before the dialog appears, so the 7-day wait starts even if the
        // dialog is dismissed.
        App.Prefs.General.setLastReviewDialogPromptTime(System.currentTimeMillis());
        App.Prefs.save();

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(Utility.getString(getString(R.string.leave_a_review_prompt), getString(R.string.app_name)));

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "showDialogAskForReview() Launching review intent");
                // Marked as reviewed before the store opens, so the prompt doesn't return even if
                // opening the store fails.
                App.Prefs.General.setHasLeftReview(true);
                App.Prefs.save();

                try {
                    Intent intent = App.getAppStoreIntent(getContext());
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "showDialogAskForReview()", e);
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showDialogWhatCanMakeItBetter();
            }
        });
        builder.show();
    }

    private void showDialogWhatCanMakeItBetter() {
        Log.d(TAG, "showDialogWhatCanMakeItBetter()");
        // Offers to open a mail composer addressed to the support address, with the app name and
        // "Suggestions" as subject and body. A failure to start it is only logged.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.can_you_tell_us_what_would_make_it_better);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d(TAG, "showDialogWhatCanMakeItBetter() Launching email");
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                    sendIntent.setData(Uri.parse("mailto:"));
                    sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { App.getSupportEmail() });
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getContext().getString(R.string.app_name) + " Suggestions");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name) + " Suggestions");
                    getContext().startActivity(sendIntent);
                } catch (Exception e) {
                    Log.e(TAG, "showDialogWhatCanMakeItBetter()", e);
                }
            }
        });
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    private void onButtonSend() {
        Log.d(TAG, "onButtonSend()");
        // ChatGPT 4 needs a one-time confirmation. After "yes", the call repeats and takes the send
        // path. After "no", the typed text stays in the box.
        if (App.Prefs.General.getAISource() == GeneralPrefs.AI_SOURCE_CHATGPT_4 && App.Prefs.General.hasConfirmedGPT4() == false) {
            Log.d(TAG, "onButtonSend() Confirming ChatGPT 4.0 usage");
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.confirm_gpt4);

            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "onButtonSend() User confirmed ChatGPT 4.0 usage");
                    App.Prefs.General.setHasConfirmedGPT4(true);
                    onButtonSend();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d(TAG, "onButtonSend() User declined ChatGPT 4.0 usage");
                }
            });

            builder.show();
        } else {
            // Voice credits are reset so the usage line reflects only this typed send. The box is
            // cleared after the text is read.
            LastCreditsUsedVoice = 0;
            sendMessage(binding.editTextSend.getText().toString());
            binding.editTextSend.setText("");
        }
    }
}
