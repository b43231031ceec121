/*
 * Binds the chat screen's layout to typed fields: inflate builds the view tree and bind finds each
 * required child by id once, so callers use the fields instead of repeated lookups. bind checks
 * the ids in a fixed order and stops at the first absent one, throwing with that id's resource
 * name. Otherwise it hands every view to the private constructor, which only stores them. The root
 * view is itself a ConstraintLayout and is also exposed as constraintMain.
 */
package com.zaldanix.clchat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zaldanix.clchat.R;

/**
 * Binding for fragment_topic: the chat screen, whose root is constraintMain.
 */
public final class FragmentTopicBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; the same object as constraintMain.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton buttonAISource;

  @NonNull
  public final AppCompatButton buttonSend;

  @NonNull
  public final ConstraintLayout constraintMain;

  @NonNull
  public final EditText editTextSend;

  @NonNull
  public final ImageView imageMain;

  @NonNull
  public final LinearLayout layoutListening;

  @NonNull
  public final LinearLayout layoutSuggestions;

  @NonNull
  public final LinearLayout layoutText;

  @NonNull
  public final LinearLayout layoutTopPanelLeft;

  @NonNull
  public final LinearLayout linearLayoutBottomInput;

  @NonNull
  public final LinearLayout linearLayoutMessages;

  @NonNull
  public final ScrollView scrollViewMessages;

  /**
   * The textDebug views are only stored here; nothing in this class writes to them.
   */
  @NonNull
  public final TextView textDebugAverageAmplitude;

  @NonNull
  public final TextView textDebugAverageLatencyCompletions;

  @NonNull
  public final TextView textDebugAverageLatencySpeechToText;

  @NonNull
  public final TextView textDebugAverageLatencyTextToSpeech;

  @NonNull
  public final TextView textDebugCurrentAmplitude;

  @NonNull
  public final TextView textDebugLastSpeechAmplitude;

  @NonNull
  public final TextView textDebugTargetAmplitude;

  @NonNull
  public final TextView textListening;

  @NonNull
  public final TextView textViewCredits;

  /**
   * Private, so instances come only from bind, which passes a non-null view for every argument.
   */
  private FragmentTopicBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton
      buttonAISource, @NonNull AppCompatButton buttonSend, @NonNull ConstraintLayout constraintMain,
      @NonNull EditText editTextSend, @NonNull ImageView imageMain, @NonNull LinearLayout
      layoutListening, @NonNull LinearLayout layoutSuggestions, @NonNull LinearLayout layoutText,
      @NonNull LinearLayout layoutTopPanelLeft, @NonNull LinearLayout linearLayoutBottomInput,
      @NonNull LinearLayout linearLayoutMessages, @NonNull ScrollView scrollViewMessages, @NonNull
      TextView textDebugAverageAmplitude, @NonNull TextView textDebugAverageLatencyCompletions,
      @NonNull TextView textDebugAverageLatencySpeechToText, @NonNull TextView
      textDebugAverageLatencyTextToSpeech, @NonNull TextView textDebugCurrentAmplitude, @NonNull
      TextView textDebugLastSpeechAmplitude, @NonNull TextView textDebugTargetAmplitude, @NonNull
      TextView textListening, @NonNull TextView textViewCredits) {
    this.rootView = rootView;
    this.buttonAISource = buttonAISource;
    this.buttonSend = buttonSend;
    this.constraintMain = constraintMain;
    this.editTextSend = editTextSend;
    this.imageMain = imageMain;
    this.layoutListening = layoutListening;
    this.layoutSuggestions = layoutSuggestions;
    this.layoutText = layoutText;
    this.layoutTopPanelLeft = layoutTopPanelLeft;
    this.linearLayoutBottomInput = linearLayoutBottomInput;
    this.linearLayoutMessages = linearLayoutMessages;
    this.scrollViewMessages = scrollViewMessages;
    this.textDebugAverageAmplitude = textDebugAverageAmplitude;
    this.textDebugAverageLatencyCompletions = textDebugAverageLatencyCompletions;
    this.textDebugAverageLatencySpeechToText = textDebugAverageLatencySpeechToText;
    this.textDebugAverageLatencyTextToSpeech = textDebugAverageLatencyTextToSpeech;
    this.textDebugCurrentAmplitude = textDebugCurrentAmplitude;
    this.textDebugLastSpeechAmplitude = textDebugLastSpeechAmplitude;
    this.textDebugTargetAmplitude = textDebugTargetAmplitude;
    this.textListening = textListening;
    this.textViewCredits = textViewCredits;
  }

  /**
   * getRoot returns the ConstraintLayout type instead of View, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout attributes from the XML are not turned into
   * layout params until it is added to one.
   */
  @NonNull
  public static FragmentTopicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTopicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching lets the parent make the root's layout
    // params, and the root is then added below; parent must not be null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_topic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTopicBinding bind(@NonNull View rootView) {
    // id always holds the id being checked, so after a break it names the missing view for the
    // message below.
    int id;
    // The labelled block lets each failed lookup break straight to the shared error path, so there
    // is one throw site instead of a return of null.
    missingId: {
      id = R.id.buttonAISource;
      // findChildViewById searches the views below the root for the id; null means the inflated
      // layout has no such view.
      AppCompatButton buttonAISource = ViewBindings.findChildViewById(rootView, id);
      if (buttonAISource == null) {
        break missingId;
      }

      id = R.id.buttonSend;
      AppCompatButton buttonSend = ViewBindings.findChildViewById(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      // constraintMain needs no lookup, since it is the root itself; a root that is not a
      // ConstraintLayout throws ClassCastException here.
      ConstraintLayout constraintMain = (ConstraintLayout) rootView;

      id = R.id.editTextSend;
      EditText editTextSend = ViewBindings.findChildViewById(rootView, id);
      if (editTextSend == null) {
        break missingId;
      }

      id = R.id.imageMain;
      ImageView imageMain = ViewBindings.findChildViewById(rootView, id);
      if (imageMain == null) {
        break missingId;
      }

      id = R.id.layoutListening;
      LinearLayout layoutListening = ViewBindings.findChildViewById(rootView, id);
      if (layoutListening == null) {
        break missingId;
      }

      id = R.id.layoutSuggestions;
      LinearLayout layoutSuggestions = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuggestions == null) {
        break missingId;
      }

      id = R.id.layoutText;
      LinearLayout layoutText = ViewBindings.findChildViewById(rootView, id);
      if (layoutText == null) {
        break missingId;
      }

      id = R.id.layoutTopPanelLeft;
      LinearLayout layoutTopPanelLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutTopPanelLeft == null) {
        break missingId;
      }

      id = R.id.linearLayoutBottomInput;
      LinearLayout linearLayoutBottomInput = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutBottomInput == null) {
        break missingId;
      }

      id = R.id.linearLayoutMessages;
      LinearLayout linearLayoutMessages = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutMessages == null) {
        break missingId;
      }

      id = R.id.scrollViewMessages;
      ScrollView scrollViewMessages = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewMessages == null) {
        break missingId;
      }

      id = R.id.textDebugAverageAmplitude;
      TextView textDebugAverageAmplitude = ViewBindings.findChildViewById(rootView, id);
      if (textDebugAverageAmplitude == null) {
        break missingId;
      }

      id = R.id.textDebugAverageLatencyCompletions;
      TextView textDebugAverageLatencyCompletions = ViewBindings.findChildViewById(rootView, id);
      if (textDebugAverageLatencyCompletions == null) {
        break missingId;
      }

      id = R.id.textDebugAverageLatencySpeechToText;
      TextView textDebugAverageLatencySpeechToText = ViewBindings.findChildViewById(rootView, id);
      if (textDebugAverageLatencySpeechToText == null) {
        break missingId;
      }

      id = R.id.textDebugAverageLatencyTextToSpeech;
      TextView textDebugAverageLatencyTextToSpeech = ViewBindings.findChildViewById(rootView, id);
      if (textDebugAverageLatencyTextToSpeech == null) {
        break missingId;
      }

      id = R.id.textDebugCurrentAmplitude;
      TextView textDebugCurrentAmplitude = ViewBindings.findChildViewById(rootView, id);
      if (textDebugCurrentAmplitude == null) {
        break missingId;
      }

      id = R.id.textDebugLastSpeechAmplitude;
      TextView textDebugLastSpeechAmplitude = ViewBindings.findChildViewById(rootView, id);
      if (textDebugLastSpeechAmplitude == null) {
        break missingId;
      }

      id = R.id.textDebugTargetAmplitude;
      TextView textDebugTargetAmplitude = ViewBindings.findChildViewById(rootView, id);
      if (textDebugTargetAmplitude == null) {
        break missingId;
      }

      id = R.id.textListening;
      TextView textListening = ViewBindings.findChildViewById(rootView, id);
      if (textListening == null) {
        break missingId;
      }

      // The order of the checks only decides which id is reported when several views are missing;
      // the first missing one in this order is named.
      id = R.id.textViewCredits;
      TextView textViewCredits = ViewBindings.findChildViewById(rootView, id);
      if (textViewCredits == null) {
        break missingId;
      }

      // Reached only when every lookup found its view.
      return new FragmentTopicBinding((ConstraintLayout) rootView, buttonAISource, buttonSend,
          constraintMain, editTextSend, imageMain, layoutListening, layoutSuggestions, layoutText,
          layoutTopPanelLeft, linearLayoutBottomInput, linearLayoutMessages, scrollViewMessages,
          textDebugAverageAmplitude, textDebugAverageLatencyCompletions,
          textDebugAverageLatencySpeechToText, textDebugAverageLatencyTextToSpeech,
          textDebugCurrentAmplitude, textDebugLastSpeechAmplitude, textDebugTargetAmplitude,
          textListening, textViewCredits);
    }
    // getResourceName turns the int id into its full name, such as
    // com.zaldanix.clchat:id/buttonSend, so the message says which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null makes a layout that lacks any of these views fail at
    // binding time rather than later at first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
