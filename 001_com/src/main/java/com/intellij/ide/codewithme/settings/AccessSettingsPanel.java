/*
 * Builds the access settings page as a Swing panel and keeps its checkboxes, button and progress
 * label in step with an AccessModel. The page stacks, top to bottom, an HTML description whose
 * links open in a browser, an options panel, a section holding an action button plus checkbox
 * rows, and a second section holding the button group and a hidden progress label. Most calls go
 * through call(), which resolves a method from a numeric id and a long key. Each method derives
 * its sub-keys by XORing the key it receives with constants and passes them on, sometimes split
 * into short/int/int parts that packKey rejoins. Text comes from decryptString, and every method
 * rethrows failures unchecked through sneakyThrow.
 */
package com.intellij.ide.codewithme.settings;

import com.intellij.ide.codewithme.ComponentFactory;
import com.intellij.ide.notifications.StateIndicator;
import com.intellij.ide.codewithme.ui.model.AccessModel;
import com.intellij.ide.codewithme.ui.model.PermissionHolder;
import com.intellij.ide.codewithme.ui.model.ServerInfo;
import com.intellij.ide.codewithme.ui.model.TrustSettings;
import com.intellij.ui.AnimatedIcon;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.GridBag;
import com.intellij.util.ui.HTMLEditorKitBuilder;
import com.intellij.util.ui.JBUI;
import com.intellij.util.ui.StyleSheetUtil;
import com.intellij.util.ui.SwingHelper;
import com.jetbrains.codeWithMe.model.ReflectionCalls;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Consumer;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.text.html.StyleSheet;

import org.jetbrains.annotations.NotNull;

/**
 * The constructor receives its key split into three parts, and createPanel receives a full long
 * key; neither stores the key in a field, so every reflective call must be handed the key
 * explicitly.
 */
class AccessSettingsPanel extends SettingsPanelBase<AccessModel> {
  /**
   * Holds the table entries produced by the static initializer, indexed by the slot that
   * decryptString computes; it has 31 slots.
   */
  private static final String[] encryptedStrings;
  /**
   * Cache parallel to encryptedStrings: a null slot means the entry has not been decoded yet.
   */
  private static final String[] decryptedStrings;

  // Fills the table of encrypted strings; each entry is decrypted lazily by decryptString.
  static {
    // Sized to match decryptedStrings, so decryptString may only pick slots 0 to 30.
    String[] strings = new String[31];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // Length of the first chunk; every later chunk's length is read from the character stored just
    // before that chunk.
    char chunkLength = '\u001f';
    // Starts at -1 because each pass increments it before taking the substring, which skips the
    // length character that precedes every chunk after the first.
    int offset = -1;
    outer:
    while (true) {
      // Seed for the first source; the switch to the second source later replaces it with 45.
      int seed = 28;
      offset++;
      String chunk = data.substring(offset, offset + chunkLength);
      // Mode -1 sends finished chunks to the default branch (more sources follow); mode 0 sends
      // them to case 0, which publishes the arrays.
      int mode = -1;
      while (true) {
        int currentMode = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int chunkSeed = seed;
        int ready;
        // The ready flag decides whether the loop first checks for completion (ready set) or goes
        // straight to transforming the next character (ready clear).
        if (charCount <= 1) {
          ready = 0;
        } else {
          ready = 1;
        }
        while (true) {
          if (ready != 0) {
            if (limit <= index) {
              // Runs once every character has been transformed, that is, when index has reached
              // the chunk length.
              String decoded = new String(buffer).intern();
              // Both branches store the decoded chunk and advance past it; they differ only in
              // what happens once their source runs out.
              switch (currentMode) {
                case 0:
                  strings[count++] = decoded;
                  // After the chunk, offset points at the next length character, whose char value
                  // becomes the next chunk length; the following offset++ steps over it.
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    break;
                  }
                  // Publishes the arrays only after the last source ends, so both static finals
                  // are assigned exactly once, on the path that leaves the outer loop.
                  encryptedStrings = strings;
                  decryptedStrings = new String[31];
                  break outer;
                default:
                  strings[count++] = decoded;
                  if ((offset += chunkLength) < dataLength) {
                    chunkLength = data.charAt(offset);
                    continue outer;
                  }
                  // Switches to the second source; the code after the switch then starts it at
                  // offset 0 with seed 45 and mode 0.
                  data = "";
                  dataLength = "".length();
                  chunkLength = '\u001a';
                  offset = -1;
                  break;
              }
              seed = 45;
              offset++;
              chunk = data.substring(offset, offset + chunkLength);
              mode = 0;
              break;
            }
            ready = 0;
            continue;
          }
          // Each character is XORed with the seed combined with a mask chosen by position modulo
          // 7.
          int xorKey = chunkSeed;
          char[] target = buffer;
          int position = index;
          while (true) {
            char current = target[position];
            int mask;
            // The mask repeats every seven characters; for example, with seed 28, position 0 uses
            // 28 ^ 87 = 75 and position 8 uses 28 ^ 112 = 108.
            switch (index % 7) {
              case 0:
                mask = 87;
                break;
              case 1:
                mask = 112;
                break;
              case 2:
                mask = 3;
                break;
              case 3:
                mask = 102;
                break;
              case 4:
                mask = 24;
                break;
              case 5:
                mask = 82;
                break;
              default:
                mask = 9;
                break;
            }
            // XOR is its own inverse, so applying the same seed and mask sequence again would
            // restore the input.
            target[position] = (char) (current ^ (xorKey ^ mask));
            index++;
            // Both seeds are nonzero, so this branch is always taken: one character is handled,
            // then control returns to the completion check.
            if (chunkSeed != 0) {
              ready = 1;
              break;
            }
            xorKey = chunkSeed;
            target = buffer;
            position = chunkSeed;
          }
        }
      }
    }
  }

  /**
   * Rejoins the three key parts with packKey and derives the base-class key and the message key
   * from the result by XOR.
   */
  AccessSettingsPanel(short keyHigh, @NotNull AccessModel model, int keyMid, int keyLow) {
    // The message id and salt are arithmetic expressions that decryptString folds together with
    // the low 32 bits of the packed key.
    super(packKey(keyHigh, keyMid, keyLow) ^ 0x1cc85cd43ea2L,
          model,
          ComponentFactory.message(decryptString(160036470 - (char) -31015, -160036470 - -(char) -8841,
                                                 (int) packKey(keyHigh, keyMid, keyLow)),
                                   packKey(keyHigh, keyMid, keyLow) ^ 0x2d13a85f03b1L, new Object[0]));
  }

  /**
   * Assembles the whole page on a GridBagLayout panel, creating and wiring every child before
   * adding the children in order, so the rows follow the add calls near the end.
   */
  @Override
  @NotNull JPanel createPanel(long key) {
    try {
      // Each sub-key is this method's key XORed with its own constant; a change to any constant
      // changes which key the receiving call sees.
      long panelKey = key ^ 0x401e54ed6113L;
      long messageKey = key ^ 0x37794a82c8faL;
      long buttonKey = key ^ 0x3c9318917c3cL;
      long optionsKey = key ^ 0x30f4f23f41f5L;
      // These three shifts reverse packKey: the top 16 bits, the middle 32 bits and the low 16
      // bits, so for example 0x0001000000020003 splits into 1, 2 and 3.
      int optionsKeyHigh = (int) (optionsKey >>> 48);
      int optionsKeyMid = (int) (optionsKey << 16 >>> 32);
      int optionsKeyLow = (int) (optionsKey << 48 >>> 48);
      long listenerKey = key ^ 0x3c33f8e6ea06L;
      long secondButtonKey = key ^ 0x7784e5ebb239L;
      int secondButtonKeyHigh = (int) (secondButtonKey >>> 48);
      int secondButtonKeyMid = (int) (secondButtonKey << 16 >>> 32);
      int secondButtonKeyLow = (int) (secondButtonKey << 48 >>> 48);
      long buttonGroupKey = key ^ 0x73f69a30d2ccL;
      int buttonGroupKeyHigh = (int) (buttonGroupKey >>> 48);
      int buttonGroupKeyMid = (int) (buttonGroupKey << 16 >>> 32);
      int buttonGroupKeyLow = (int) (buttonGroupKey << 48 >>> 48);
      long buttonsPanelKey = key ^ 0x65951a1b2e69L;
      int buttonsPanelKeyHigh = (int) (buttonsPanelKey >>> 48);
      int buttonsPanelKeyMid = (int) (buttonsPanelKey << 16 >>> 32);
      int buttonsPanelKeyLow = (int) (buttonsPanelKey << 48 >>> 48);
      long buttonRowKey = key ^ 0x1f5636848307L;
      long firstSectionKey = key ^ 0x465ae9322163L;
      long secondSectionKey = key ^ 0x31dede454fc2L;

      // The panel's GridBagLayout is passed in as an argument, so the GridBag constraints below
      // apply to it.
      JBPanel panel = (JBPanel) call(null, ReflectionCalls.args(new GridBagLayout(), panelKey),
                                     5595076670096912390L, key);
      // The defaults make every cell fill its area, anchor top-left and share horizontal space
      // equally unless a call overrides them.
      GridBag gb = new GridBag().setDefaultFill(GridBagConstraints.BOTH)
        .setDefaultAnchor(GridBagConstraints.NORTHWEST)
        .setDefaultWeightX(1d);

      // Message lookups here always take messageKey and an empty argument array, so the looked-up
      // texts take no placeholders.
      Object actionText = call(null, ReflectionCalls.args(decryptString(-346811220 - -(char) -28629,
                                                                        -346811220 - -(char) -28426, (int) key),
                                                          messageKey, new Object[0]),
                               5647401690718470247L, key);
      // The model comes from a field read reflectively through the same key, since this class
      // declares no field for it.
      AccessModel model = (AccessModel) ReflectionCalls.field(5595122829565399721L, key).get(this);
      call(null, ReflectionCalls.args(model), 5601804317685443920L, key);
      // The Runnable gives the button its behaviour: clicking it calls model.performAction().
      JButton actionButton = (JButton) call(this, ReflectionCalls.args(actionText,
                                                                       (Runnable) () -> model.performAction(),
                                                                       buttonKey),
                                            5493681514584822622L, key);

      // A fresh HTML viewer gets a style sheet made of the default sheet plus two loaded sheets;
      // they must be merged before setEditorKit so the kit uses them.
      JEditorPane htmlPane = new SwingHelper.HtmlViewerBuilder().create();
      StyleSheet styleSheet = StyleSheetUtil.getDefaultStyleSheet();
      styleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decryptString(-346811220 - -(char) -28632,
                                                                           -346811220 - -(char) -10339, (int) key)));
      styleSheet.addStyleSheet(StyleSheetUtil.loadStyleSheet(decryptString(-346811220 - -(char) -28631,
                                                                           346811220 - (char) -6293, (int) key)));
      // The editor kit is replaced before setText; text set under the old kit would not pick up
      // the loaded styles.
      htmlPane.setEditorKit(new HTMLEditorKitBuilder().withStyleSheet(styleSheet).build());
      // The message is looked up like the other texts and shown as HTML in the pane.
      String htmlText = (String) call(null, ReflectionCalls.args(decryptString(-346811220 - -(char) -28634,
                                                                               -346811220 - -(char) -11413, (int) key),
                                                                 messageKey, new Object[0]),
                                      5647401690718470247L, key);
      htmlPane.setText(htmlText);
      // BrowserHyperlinkListener opens activated links in the system browser instead of inside the
      // pane.
      htmlPane.addHyperlinkListener(new BrowserHyperlinkListener());

      // The options panel gets its key as three parts, matching the short/int/int split computed
      // at the top.
      JPanel optionsPanel = (JPanel) call(this, ReflectionCalls.args((short) optionsKeyHigh, optionsKeyMid, optionsKeyLow),
                                          5531141696691055795L, key);
      String labelText = (String) call(null, ReflectionCalls.args(decryptString(-346811220 - -(char) -28633,
                                                                                346811220 - (char) -11099, (int) key),
                                                                  messageKey, new Object[0]),
                                       5647401690718470247L, key);
      // Shows an animated spinner icon before the text; it starts hidden and only the model
      // listener below shows it.
      JLabel progressLabel = new JLabel(labelText,
                                        AnimatedIcon.Default.INSTANCE,
                                        SwingConstants.LEADING);
      progressLabel.setBorder(JBUI.Borders.emptyTop(14));
      // Hidden until the model reports a permission holder whose check returns true.
      progressLabel.setVisible(false);
      AccessModel listenedModel = (AccessModel) ReflectionCalls.field(5595122829565399721L, key).get(this);
      // The listener takes its own derived key, a static field value read reflectively, and the
      // callback, in that order.
      Object[] listenerArguments = ReflectionCalls.args(
        listenerKey,
        ReflectionCalls.field(5570013350094706713L, key).get(null),
        (Consumer<PermissionHolder>) holder -> {
          try {
            long lambdaKey = 32289513291433L;
            long checkKey = lambdaKey ^ 0x362732a21b47L;
            // A null holder hides the label; otherwise the holder's reflective check decides. The
            // lambda uses a fixed key of its own, because the method's key is not captured.
            boolean visible = holder != null
                              && (Boolean) call(holder, ReflectionCalls.args(checkKey), 4385336582409871301L, lambdaKey);
            progressLabel.setVisible(visible);
          }
          catch (Throwable thrown) {
            throw sneakyThrow(thrown);
          }
        });
      // Registers the listener on the model that was read from the field a moment earlier.
      call(listenedModel, listenerArguments, 5572103451242184298L, key);

      // The action button goes first and the second button second; the array is handed whole to
      // the grouping call.
      JComponent[] buttons = new JComponent[2];
      buttons[0] = actionButton;
      JButton secondButton = (JButton) call(this, ReflectionCalls.args((short) secondButtonKeyHigh, secondButtonKeyMid,
                                                                       secondButtonKeyLow),
                                            5602547365078406766L, key);
      buttons[1] = secondButton;
      // The grouping call and the buttons-panel call each receive their key as three parts split
      // from a derived long.
      Object buttonGroup = call(null, ReflectionCalls.args((short) buttonGroupKeyHigh, buttonGroupKeyMid, buttonGroupKeyLow,
                                                           buttons),
                                5590303407815101163L, key);
      // The progress label lives in the buttons panel, so its visibility changes appear next to
      // the buttons.
      JPanel buttonsPanel = (JPanel) call(null, ReflectionCalls.args(buttonGroup, (short) buttonsPanelKeyHigh, progressLabel,
                                                                     buttonsPanelKeyMid, buttonsPanelKeyLow),
                                          5531392429421974848L, key);

      Object sectionContext = ReflectionCalls.field(5595597407976913532L, key).get(this);
      ServerInfo serverInfo = (ServerInfo) ReflectionCalls.field(5595122829565399721L, key).get(this);
      JBPanel emptyPanel = new JBPanel();
      // Builds the button row from the model and the same action button, so the row's enable
      // listener controls that button.
      Object buttonRow = call(this, ReflectionCalls.args(
                                (AccessModel) ReflectionCalls.field(5595122829565399721L, key).get(this),
                                actionButton, buttonRowKey),
                              5531289849504632691L, key);
      // The first section gets an empty JBPanel, the button row and fixed null and false options.
      SettingsSection firstSection = (SettingsSection) call(null, ReflectionCalls.args(sectionContext, serverInfo, emptyPanel,
                                                                                       buttonRow, null, null, false,
                                                                                       firstSectionKey),
                                                            5534693301650129082L, key);

      // Each row starts a new GridBag line; coverLine stretches the HTML pane and the options
      // panel across all columns, and the first section is added without it.
      panel.add(htmlPane, gb.nextLine().next().coverLine());
      panel.add(optionsPanel, gb.nextLine().next().coverLine());
      panel.add(firstSection, gb.nextLine().next());

      ServerInfo sectionServerInfo = (ServerInfo) ReflectionCalls.field(5595122829565399721L, key).get(this);
      Object sectionTitle = call(null, ReflectionCalls.args(decryptString(-346811220 - -(char) -28636,
                                                                          346811220 - (char) -31196, (int) key),
                                                            messageKey, new Object[0]),
                                 5647401690718470247L, key);
      Object sectionDescription = call(null, ReflectionCalls.args(decryptString(-346811220 - -(char) -28635,
                                                                                346811220 - (char) -29996, (int) key),
                                                                  messageKey, new Object[0]),
                                       5647401690718470247L, key);
      // The second section takes a title and a description text, two true flags, a null and a
      // false, plus its own derived key.
      SettingsSection secondSection = (SettingsSection) call(this, ReflectionCalls.args(sectionServerInfo, buttonsPanel,
                                                                                        sectionTitle, true,
                                                                                        sectionDescription, true, null,
                                                                                        false, secondSectionKey),
                                                             5593711622216629583L, key);
      // Only the last row gets vertical weight 1, so it takes all spare height and keeps the rows
      // above it at their preferred size.
      panel.add(secondSection, gb.nextLine().next().coverLine().insetTop(16).weighty(1d));

      return panel;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Rejoins the key with packKey and returns a panel whose GroupLayout has an empty horizontal
   * sequential group and an empty baseline-aligned vertical group; no components are added here.
   */
  private @NotNull JPanel createLayoutPanel(short keyHigh, int keyMid, int keyLow) {
    try {
      long key = packKey(keyHigh, keyMid, keyLow);
      JBPanel panel = (JBPanel) call(null, ReflectionCalls.args(key ^ 0x1909559813eaL), 887816696392434727L, key);
      // GroupLayout is bound to the panel it lays out, so the layout is created with the panel and
      // then installed on it.
      GroupLayout layout = new GroupLayout(panel);
      GroupLayout.SequentialGroup horizontalLayout =
        layout.createSequentialGroup();
      GroupLayout.ParallelGroup verticalLayout =
        layout.createParallelGroup(GroupLayout.Alignment.BASELINE);
      layout.setHorizontalGroup(horizontalLayout);
      layout.setVerticalGroup(verticalLayout);
      panel.setLayout(layout);
      return panel;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Stacks two components vertically, left-aligned, on a GroupLayout panel built with a key packed
   * from the three parts.
   */
  private static @NotNull JPanel createComponentPanel(@NotNull JComponent horizontalComponent,
                                                      short keyHigh,
                                                      @NotNull JComponent verticalComponent,
                                                      int keyMid,
                                                      int keyLow) {
    try {
      long key = packKey(keyHigh, keyMid, keyLow);
      long panelKey = key ^ 0x4c68bdbc7c76L;
      JBPanel panel = (JBPanel) call(null, ReflectionCalls.args(panelKey), 7191824147084061627L, key);
      GroupLayout layout = new GroupLayout(panel);
      panel.setLayout(layout);

      // GroupLayout needs every component in both the horizontal and the vertical group, so both
      // components go into each, whatever the parameter names say.
      GroupLayout.ParallelGroup horizontalLayout1 =
        layout.createParallelGroup(GroupLayout.Alignment.LEADING);

      GroupLayout.SequentialGroup verticalLayout1 =
        layout.createSequentialGroup();

      layout.setHorizontalGroup(horizontalLayout1);
      layout.setVerticalGroup(verticalLayout1);

      // In the leading-aligned parallel group both components start at the same left edge.
      horizontalLayout1.addComponent(horizontalComponent)
        .addComponent(verticalComponent);

      // The trailing gap may grow from 0 to Short.MAX_VALUE, so it takes extra height and keeps
      // both components at the top.
      verticalLayout1.addComponent(horizontalComponent)
        .addComponent(verticalComponent)
        .addGap(0, 0, Short.MAX_VALUE);

      return panel;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Builds a column of checkbox rows on a GroupLayout panel and links the given button's enabled
   * state to the model.
   */
  private @NotNull JComponent createButtonRow(@NotNull AccessModel model, @NotNull JButton button, long key) {
    try {
      long panelKey = key ^ 0x36ab9123d118L;
      long listenerKey = key ^ 0x2365ce626901L;
      long optionKey = key ^ 0x2e2c10efae2cL;
      long settingsKey = key ^ 0x1cccf17e5a9aL;
      long statusKey = key ^ 0x3ee106afa97L;
      JBPanel panel = (JBPanel) call(null, ReflectionCalls.args(panelKey), -3557835776666761515L, key);

      // The horizontal group is parallel (rows share the leading edge) and the vertical group is
      // sequential (rows stack); the reflective calls below add rows into these two groups.
      GroupLayout layout = new GroupLayout(panel);
      GroupLayout.ParallelGroup fillController = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
      GroupLayout.SequentialGroup verticalSequentialGroup
        = layout.createSequentialGroup();

      layout.setHorizontalGroup(fillController);
      layout.setVerticalGroup(verticalSequentialGroup);
      panel.setLayout(layout);

      // enables the button whenever the model reports a change
      call(model, ReflectionCalls.args(listenerKey,
                                       ReflectionCalls.field(-3469933573783945267L, key).get(null),
                                       (Consumer<Boolean>) enabled -> button.setEnabled(enabled)),
           -3579506527561564819L, key);
      // Passes the layout and both groups so the called method can add its components to this
      // panel's layout.
      call(this, ReflectionCalls.args(model, layout, fillController, verticalSequentialGroup, optionKey),
           -3475454332172576724L, key);
      // The model returns the trust settings for a key and a static field value; the result may be
      // null.
      TrustSettings trustSettings = (TrustSettings) call(model, ReflectionCalls.args(
                                                           settingsKey,
                                                           ReflectionCalls.field(-3467914219655442854L, key).get(null)),
                                                         -3576224759243196082L, key);
      // The extra rows are added only when the key is positive and settings exist; otherwise the
      // panel keeps only what the earlier call added.
      if (key > 0L && trustSettings != null) {
        call(null, ReflectionCalls.args(statusKey, model, layout, fillController, verticalSequentialGroup, trustSettings),
             -4018522206882912950L, key);
      }
      return panel;
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Adds one checkbox row with a state indicator to the caller's GroupLayout groups and keeps the
   * checkbox and the model in step in both directions.
   */
  private void addCheckBoxOption(@NotNull AccessModel model,
                                 @NotNull GroupLayout groupLayout,
                                 @NotNull GroupLayout.ParallelGroup horizontalSequentialGroup,
                                 @NotNull GroupLayout.SequentialGroup verticalSequentialGroup,
                                 long key) {
    try {
      long textKey = key ^ 0x6036ce9e5d1L;
      long checkBoxKey = key ^ 0x5ff30294bd75L;
      long listenerKey = key ^ 0xd49de8dc72dL;
      long linkKey = key ^ 0x620e87fc3c52L;
      long stateKey = key ^ 0x32e0e191f4b6L;
      long indicatorKey = key ^ 0xc11ea9168bfL;
      // The text comes from a message lookup with textKey and no arguments.
      String text = (String) call(null, ReflectionCalls.args(decryptString(-851430720 + -(char) -22325,
                                                                           851430720 + 24035, (int) key),
                                                             textKey, new Object[0]),
                                  7166538246591884620L, key);
      // Concatenating with an empty string always yields a String, turning a null text into
      // "null".
      JCheckBox optionCheckBox = (JCheckBox) call(null, ReflectionCalls.args(checkBoxKey, text + ""),
                                                  6967321523798458204L, key);
      // Model-to-UI direction: the model pushes the option's value into the checkbox. setSelected
      // fires no ActionEvent, so this does not feed back through the listener below.
      call(model, ReflectionCalls.args(listenerKey,
                                       ReflectionCalls.field(7058407118269338081L, key).get(null),
                                       (Consumer<Boolean>) selected -> optionCheckBox.setSelected(selected)),
           6953320240649311041L, key);
      // UI-to-model direction: each user click writes the checkbox's current state back to the
      // model.
      optionCheckBox.addActionListener(event -> {
        try {
          // The lambda uses a fixed key of its own, because the method's key is not captured.
          long lambdaKey = 23594247050861L;
          Object[] arguments = ReflectionCalls.args(ReflectionCalls.field(-3058449794541361765L, lambdaKey).get(null),
                                                    Boolean.valueOf(optionCheckBox.isSelected()),
                                                    lambdaKey ^ 0x1db1b4e54a7aL);
          call(model, arguments, -3169141685270435824L, lambdaKey);
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });
      // Passes the checkbox and a derived key to one more reflective call on this panel.
      call(this, ReflectionCalls.args(optionCheckBox, linkKey), 6996225035704904869L, key);
      Object state = call(model, ReflectionCalls.args(stateKey, ReflectionCalls.field(7058520537805452456L, key).get(null)),
                          6949789434929059682L, key);
      // The indicator shows the state that the model returns for stateKey and the static field
      // value.
      StateIndicator stateIndicator = new StateIndicator(indicatorKey, (TrustSettings) state);
      // The checkbox and its indicator sit side by side in a sequential subgroup, and this
      // subgroup is one entry of the caller's parallel group.
      horizontalSequentialGroup.addGroup(groupLayout.createSequentialGroup()
                                           .addComponent(optionCheckBox)
                                           .addComponent(stateIndicator));
      // A scaled 14-pixel gap comes before the row, and baseline alignment lines the checkbox text
      // up with the indicator.
      verticalSequentialGroup.addGap(JBUI.scale(14))
        .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(optionCheckBox)
                    .addComponent(stateIndicator)
        );
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Same row-building pattern as addCheckBoxOption, but the indicator uses the trust settings
   * passed in and the gap above the row is smaller.
   */
  private static void addStatusCheckBox(long key, @NotNull AccessModel model,
                                        @NotNull GroupLayout groupLayout,
                                        @NotNull GroupLayout.ParallelGroup horizontalSequentialGroup,
                                        @NotNull GroupLayout.SequentialGroup verticalSequentialGroup,
                                        @NotNull TrustSettings trustSettings) {
    try {
      long textKey = key ^ 0x2bc16c6cb16aL;
      long checkBoxKey = key ^ 0x72310211e9ceL;
      long listenerKey = key ^ 0x208bde089396L;
      long indicatorKey = key ^ 0x21d3ea143c04L;
      // The text comes from a message lookup with textKey and no arguments.
      String text = (String) call(null, ReflectionCalls.args(decryptString(-843435450 - -(char) -21751,
                                                                           843435450 - (char) -25935, (int) key),
                                                             textKey, new Object[0]),
                                  4021579582616992247L, key);
      JCheckBox statusCheckBox = (JCheckBox) call(null, ReflectionCalls.args(checkBoxKey, text + ""),
                                                  3750315144194157543L, key);
      // The model pushes the value into the checkbox; setSelected fires no ActionEvent, so there
      // is no loop back into the model.
      call(model, ReflectionCalls.args(listenerKey,
                                       ReflectionCalls.field(3841475201381723868L, key).get(null),
                                       (Consumer<Boolean>) selected -> statusCheckBox.setSelected(selected)),
           3802175157320730618L, key);
      // Writes the user's choice back to the model with a fixed key of the lambda's own, because
      // the method's key is not captured.
      statusCheckBox.addActionListener(event -> {
        try {
          long lambdaKey = 23259783918776L;
          Object[] arguments = ReflectionCalls.args(ReflectionCalls.field(8600695761723272392L, lambdaKey).get(null),
                                                    Boolean.valueOf(statusCheckBox.isSelected()),
                                                    lambdaKey ^ 0x1de3557be8afL);
          call(model, arguments, 8561890721002162885L, lambdaKey);
        }
        catch (Throwable thrown) {
          throw sneakyThrow(thrown);
        }
      });

      // The caller checked that trustSettings is not null before calling; the indicator displays
      // it directly.
      StateIndicator stateIndicator = new StateIndicator(indicatorKey, trustSettings);
      horizontalSequentialGroup.addGroup(groupLayout.createSequentialGroup()
                                           .addComponent(statusCheckBox)
                                           .addComponent(stateIndicator));
      // A scaled 3-pixel gap keeps this row close to the row above it.
      verticalSequentialGroup.addGap(JBUI.scale(3))
        .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(statusCheckBox)
                    .addComponent(stateIndicator)
        );
    }
    catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Joins a 16-bit high part, a 32-bit middle part and a 16-bit low part into one long;
   * createPanel's shift expressions split it back.
   */
  private static long packKey(short high, int middle, int low) {
    // Shifting by 48 drops the sign extension of high and of low, and << 32 >>> 16 keeps only the
    // 32 bits of middle; for example high 1, middle 2, low 3 gives 0x0001000000020003.
    return (long) high << 48 | (long) middle << 32 >>> 16 | (long) low << 48 >>> 48;
  }

  // Resolves the target method from its key and invokes it, unwrapping exceptions thrown by the target.
  private static Object call(Object target, Object[] arguments, long methodId, long key) throws Throwable {
    // A null target calls the method as static; the arguments array comes from
    // ReflectionCalls.args and must match the method's parameters in order.
    Method method = ReflectionCalls.method(methodId, key);
    try {
      return method.invoke(target, arguments);
    }
    catch (InvocationTargetException e) {
      // Throwing the target's own exception means callers see the real failure rather than the
      // reflection wrapper; other reflection exceptions propagate unchanged.
      throw e.getTargetException();
    }
  }

  // Decrypts the table entry selected by id and key, caching the result.
  private static String decryptString(int id, int salt, int key) {
    // Only the low 16 bits select the slot, and the arrays hold 31 entries, so id, key and the
    // constant must combine to a value from 0 to 30.
    int index = (id ^ key ^ 0xffffebea) & 0xffff;
    // A decoded entry is cached, so each slot is decoded at most once and later calls return the
    // same interned instance.
    if (decryptedStrings[index] == null) {
      char[] chars = encryptedStrings[index].toCharArray();
      int shift;
      // The low byte of the entry's first character selects the shift from a 256-way table, with
      // default covering 255.
      switch (chars[0] & 0xff) {
        case 0: shift = 53; break;
        case 1: shift = 71; break;
        case 2: shift = 1; break;
        case 3: shift = 236; break;
        case 4: shift = 223; break;
        case 5: shift = 111; break;
        case 6: shift = 104; break;
        case 7: shift = 184; break;
        case 8: shift = 92; break;
        case 9: shift = 9; break;
        case 10: shift = 86; break;
        case 11: shift = 154; break;
        case 12: shift = 103; break;
        case 13: shift = 208; break;
        case 14: shift = 177; break;
        case 15: shift = 41; break;
        case 16: shift = 239; break;
        case 17: shift = 118; break;
        case 18: shift = 176; break;
        case 19: shift = 23; break;
        case 20: shift = 198; break;
        case 21: shift = 231; break;
        case 22: shift = 172; break;
        case 23: shift = 254; break;
        case 24: shift = 39; break;
        case 25: shift = 246; break;
        case 26: shift = 127; break;
        case 27: shift = 34; break;
        case 28: shift = 102; break;
        case 29: shift = 151; break;
        case 30: shift = 252; break;
        case 31: shift = 201; break;
        case 32: shift = 136; break;
        case 33: shift = 203; break;
        case 34: shift = 117; break;
        case 35: shift = 224; break;
        case 36: shift = 97; break;
        case 37: shift = 191; break;
        case 38: shift = 229; break;
        case 39: shift = 48; break;
        case 40: shift = 221; break;
        case 41: shift = 31; break;
        case 42: shift = 87; break;
        case 43: shift = 50; break;
        case 44: shift = 114; break;
        case 45: shift = 165; break;
        case 46: shift = 59; break;
        case 47: shift = 141; break;
        case 48: shift = 185; break;
        case 49: shift = 234; break;
        case 50: shift = 124; break;
        case 51: shift = 62; break;
        case 52: shift = 249; break;
        case 53: shift = 174; break;
        case 54: shift = 52; break;
        case 55: shift = 230; break;
        case 56: shift = 93; break;
        case 57: shift = 250; break;
        case 58: shift = 182; break;
        case 59: shift = 19; break;
        case 60: shift = 44; break;
        case 61: shift = 76; break;
        case 62: shift = 132; break;
        case 63: shift = 202; break;
        case 64: shift = 169; break;
        case 65: shift = 64; break;
        case 66: shift = 255; break;
        case 67: shift = 121; break;
        case 68: shift = 68; break;
        case 69: shift = 90; break;
        case 70: shift = 113; break;
        case 71: shift = 85; break;
        case 72: shift = 170; break;
        case 73: shift = 58; break;
        case 74: shift = 77; break;
        case 75: shift = 181; break;
        case 76: shift = 110; break;
        case 77: shift = 238; break;
        case 78: shift = 55; break;
        case 79: shift = 35; break;
        case 80: shift = 228; break;
        case 81: shift = 69; break;
        case 82: shift = 149; break;
        case 83: shift = 216; break;
        case 84: shift = 66; break;
        case 85: shift = 22; break;
        case 86: shift = 91; break;
        case 87: shift = 40; break;
        case 88: shift = 43; break;
        case 89: shift = 200; break;
        case 90: shift = 217; break;
        case 91: shift = 79; break;
        case 92: shift = 67; break;
        case 93: shift = 159; break;
        case 94: shift = 27; break;
        case 95: shift = 168; break;
        case 96: shift = 51; break;
        case 97: shift = 144; break;
        case 98: shift = 42; break;
        case 99: shift = 218; break;
        case 100: shift = 7; break;
        case 101: shift = 156; break;
        case 102: shift = 8; break;
        case 103: shift = 153; break;
        case 104: shift = 116; break;
        case 105: shift = 14; break;
        case 106: shift = 106; break;
        case 107: shift = 15; break;
        case 108: shift = 175; break;
        case 109: shift = 199; break;
        case 110: shift = 145; break;
        case 111: shift = 30; break;
        case 112: shift = 108; break;
        case 113: shift = 197; break;
        case 114: shift = 98; break;
        case 115: shift = 235; break;
        case 116: shift = 206; break;
        case 117: shift = 162; break;
        case 118: shift = 73; break;
        case 119: shift = 186; break;
        case 120: shift = 63; break;
        case 121: shift = 100; break;
        case 122: shift = 78; break;
        case 123: shift = 241; break;
        case 124: shift = 222; break;
        case 125: shift = 196; break;
        case 126: shift = 183; break;
        case 127: shift = 5; break;
        case 128: shift = 74; break;
        case 129: shift = 233; break;
        case 130: shift = 207; break;
        case 131: shift = 220; break;
        case 132: shift = 195; break;
        case 133: shift = 161; break;
        case 134: shift = 0; break;
        case 135: shift = 61; break;
        case 136: shift = 72; break;
        case 137: shift = 56; break;
        case 138: shift = 215; break;
        case 139: shift = 21; break;
        case 140: shift = 84; break;
        case 141: shift = 32; break;
        case 142: shift = 180; break;
        case 143: shift = 29; break;
        case 144: shift = 126; break;
        case 145: shift = 33; break;
        case 146: shift = 214; break;
        case 147: shift = 122; break;
        case 148: shift = 95; break;
        case 149: shift = 120; break;
        case 150: shift = 131; break;
        case 151: shift = 205; break;
        case 152: shift = 3; break;
        case 153: shift = 99; break;
        case 154: shift = 248; break;
        case 155: shift = 157; break;
        case 156: shift = 89; break;
        case 157: shift = 10; break;
        case 158: shift = 247; break;
        case 159: shift = 232; break;
        case 160: shift = 81; break;
        case 161: shift = 227; break;
        case 162: shift = 115; break;
        case 163: shift = 150; break;
        case 164: shift = 237; break;
        case 165: shift = 101; break;
        case 166: shift = 26; break;
        case 167: shift = 80; break;
        case 168: shift = 253; break;
        case 169: shift = 243; break;
        case 170: shift = 128; break;
        case 171: shift = 190; break;
        case 172: shift = 83; break;
        case 173: shift = 142; break;
        case 174: shift = 219; break;
        case 175: shift = 155; break;
        case 176: shift = 94; break;
        case 177: shift = 6; break;
        case 178: shift = 130; break;
        case 179: shift = 166; break;
        case 180: shift = 178; break;
        case 181: shift = 140; break;
        case 182: shift = 158; break;
        case 183: shift = 164; break;
        case 184: shift = 38; break;
        case 185: shift = 179; break;
        case 186: shift = 244; break;
        case 187: shift = 112; break;
        case 188: shift = 225; break;
        case 189: shift = 143; break;
        case 190: shift = 123; break;
        case 191: shift = 147; break;
        case 192: shift = 173; break;
        case 193: shift = 212; break;
        case 194: shift = 251; break;
        case 195: shift = 211; break;
        case 196: shift = 28; break;
        case 197: shift = 16; break;
        case 198: shift = 139; break;
        case 199: shift = 47; break;
        case 200: shift = 36; break;
        case 201: shift = 204; break;
        case 202: shift = 4; break;
        case 203: shift = 17; break;
        case 204: shift = 146; break;
        case 205: shift = 75; break;
        case 206: shift = 107; break;
        case 207: shift = 37; break;
        case 208: shift = 135; break;
        case 209: shift = 160; break;
        case 210: shift = 167; break;
        case 211: shift = 70; break;
        case 212: shift = 189; break;
        case 213: shift = 109; break;
        case 214: shift = 194; break;
        case 215: shift = 105; break;
        case 216: shift = 163; break;
        case 217: shift = 242; break;
        case 218: shift = 12; break;
        case 219: shift = 213; break;
        case 220: shift = 2; break;
        case 221: shift = 129; break;
        case 222: shift = 137; break;
        case 223: shift = 193; break;
        case 224: shift = 125; break;
        case 225: shift = 138; break;
        case 226: shift = 65; break;
        case 227: shift = 240; break;
        case 228: shift = 11; break;
        case 229: shift = 46; break;
        case 230: shift = 188; break;
        case 231: shift = 152; break;
        case 232: shift = 192; break;
        case 233: shift = 171; break;
        case 234: shift = 148; break;
        case 235: shift = 88; break;
        case 236: shift = 187; break;
        case 237: shift = 209; break;
        case 238: shift = 49; break;
        case 239: shift = 119; break;
        case 240: shift = 24; break;
        case 241: shift = 226; break;
        case 242: shift = 54; break;
        case 243: shift = 45; break;
        case 244: shift = 245; break;
        case 245: shift = 210; break;
        case 246: shift = 13; break;
        case 247: shift = 60; break;
        case 248: shift = 134; break;
        case 249: shift = 18; break;
        case 250: shift = 133; break;
        case 251: shift = 25; break;
        case 252: shift = 57; break;
        case 253: shift = 82; break;
        case 254: shift = 96; break;
        default: shift = 20; break;
      }
      int mixed;
      // The low byte of salt ^ key minus the shift, wrapped into 0..255; for example, a low byte
      // of 16 with shift 53 gives 16 - 53 + 256 = 219.
      int evenKey = ((mixed = salt ^ key) & 0xff) - shift;
      if (evenKey < 0) {
        evenKey += 256;
      }
      // The same derivation applied to bits 8 to 15 of salt ^ key gives the key for odd positions.
      int oddKey = ((mixed & 0xffff) >>> 8) - shift;
      if (oddKey < 0) {
        oddKey += 256;
      }
      // Even and odd positions use separate rolling keys, and each key depends on the characters
      // already decoded at its positions, so decoding must run front to back.
      for (int position = 0; position < chars.length; position++) {
        char current = chars[position];
        if (position % 2 == 0) {
          chars[position] = (char) (current ^ evenKey);
          // The key is rotated right by 3 within a byte and XORed with the decoded character; for
          // example, 219 (0xDB) rotates to 0x7B, and XOR with 0x41 gives 0x3A.
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[position]) & 0xff;
        }
        else {
          chars[position] = (char) (current ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[position]) & 0xff;
        }
      }
      // Interning makes equal decoded strings the same object.
      decryptedStrings[index] = new String(chars).intern();
    }
    return decryptedStrings[index];
  }

  /**
   * Lets a checked Throwable leave a method that does not declare it: T is inferred as
   * RuntimeException at the call sites, and the cast is erased at run time.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // It always throws; the RuntimeException return type only lets callers write throw
    // sneakyThrow(...) so the compiler treats that path as ending there.
    throw (T) thrown;
  }
}
