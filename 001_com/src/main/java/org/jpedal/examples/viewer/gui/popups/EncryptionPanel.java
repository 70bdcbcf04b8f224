/*
 * Builds the Swing pane where encryption is switched on, permission boxes are ticked and user and
 * owner passwords are entered, then copies those choices into the dialog's security settings. A
 * static block fills a string table through an XOR routine before any instance field reads it. The
 * constructor lays the controls out on a three-column grid inside a BorderLayout, disables the
 * top-row boxes when SecurityDialog reports encryption locked, and attaches listener objects built
 * with this panel and the dialog. applySettings writes control state through
 * SecurityDialog.getSecuritySettings(dialog), and static package-level accessors expose the
 * private controls and flags.
 */
package org.jpedal.examples.viewer.gui.popups;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

import org.jpedal.utils.Messages;

/**
 * Content pane holding the encryption settings.
 */
class EncryptionPanel extends JPanel {

    /**
     * Checkbox captions come straight from the decoded table, while the header, labels and
     * tooltips pass their entry through Messages.getMessage. This works because the static
     * initialiser runs before any instance field initialiser, even though the table is declared
     * further down.
     */
    private final JCheckBox encryptBox = new JCheckBox(strings[14]);
    private final JCheckBox printAllowedBox = new JCheckBox(strings[8]);
    private final JCheckBox modifyAllowedBox = new JCheckBox(strings[15]);
    private final JCheckBox copyAllowedBox = new JCheckBox(strings[10]);
    private final JCheckBox annotateAllowedBox = new JCheckBox(strings[18]);
    private final JCheckBox formsAllowedBox = new JCheckBox(strings[7]);
    private final JCheckBox extractAllowedBox = new JCheckBox(strings[2]);
    private final JCheckBox assembleAllowedBox = new JCheckBox(strings[11]);
    private final JCheckBox printHighResBox = new JCheckBox(strings[6]);

    private final JPasswordField userPasswordField = new JPasswordField();
    private final JPasswordField ownerPasswordField = new JPasswordField();

    /**
     * Enabled at construction unless encryption is locked. Its state is written to the settings on
     * every applySettings call, whether or not encryption is selected.
     */
    private final JCheckBox highStrengthBox = new JCheckBox(strings[16]);

    /**
     * These two boxes carry no caption, only a tooltip, and sit in column 2 beside the user and
     * owner password fields.
     */
    private final JCheckBox showUserPasswordBox = new JCheckBox();
    private final JCheckBox showOwnerPasswordBox = new JCheckBox();

    /**
     * Changed only through the static setters below, which store the value and return it so a
     * caller can assign and test in one expression.
     */
    private boolean passwordChanged;
    private volatile boolean inputValid = true;
    
    /**
     * Kept for the panel's whole life. Each settings read or write calls
     * SecurityDialog.getSecuritySettings(dialog) afresh rather than caching the settings object.
     */
    final SecurityDialog dialog;

    /**
     * Nineteen entries, indices 0 to 18, and each index is used exactly once by the fields and
     * constructor as a caption, a message key or a region name.
     */
    private static final String[] strings;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        // Entries are decoded one by one, so the result keeps the length and order of the encoded
        // array and its indices line up with those used below.
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * Reverses the XOR encoding of the string table.
     */
    private static String decode(String encoded) {
        // Each character is XORed with a key picked by its position modulo 5, so the five keys
        // repeat every five characters. For example, index 7 gives 7 % 5 = 2 and uses 106. XOR
        // with the same key is its own inverse, so the routine reverses an encoding made the same
        // way.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 21;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // intern returns the pooled instance, so equal decoded strings share one object.
        return new String(chars).intern();
    }

    /** the region named, the default one where the name is blank */
    private static String region(final String name) {
        // A blank name becomes null, which BorderLayout treats as its center region. Any other
        // name is passed through unchanged, so it must be one of BorderLayout's region names or
        // add throws IllegalArgumentException.
        return name.isEmpty() ? null : name;
    }

    EncryptionPanel(final SecurityDialog dialog){

        super();
        this.dialog = dialog;
        setLayout(new BorderLayout());
        add(new TitledHeaderPanel(Messages.getMessage(strings[9])), region(strings[0]));

        // Grid layout: row 0 holds the encrypt and high-strength boxes. Rows 1 and 6 are
        // separators spanning all three columns. Rows 2 to 5 pair permission boxes. Rows 7 and 8
        // hold a password label, field and show box. Row 9 holds a warning, added only when
        // encryption is locked.
        JPanel mainPanel = new JPanel();

        mainPanel.setLayout(new GridBagLayout());

        // Allow Encryption Checkbox
        GridBagConstraints encryptCheckboxLayout = new GridBagConstraints();
        encryptCheckboxLayout.gridx = 0;
        encryptCheckboxLayout.gridy = 0;
        encryptCheckboxLayout.fill = GridBagConstraints.HORIZONTAL;
        encryptCheckboxLayout.anchor = GridBagConstraints.PAGE_START;
        // Both top-row boxes follow the same lock check. When
        // SecurityDialog.isEncryptionLocked(dialog) is true, neither can be toggled from this
        // panel.
        if (SecurityDialog.isEncryptionLocked(dialog))
            encryptBox.setEnabled(false);
        else
            encryptBox.setEnabled(true);
        encryptBox.addActionListener(new EncryptToggleListener(this, dialog));
        mainPanel.add(encryptBox, encryptCheckboxLayout);
        // setSelected does not fire an ActionEvent, so the toggle listener just registered does
        // not run here. The panel always starts with encryption unselected, whatever the settings
        // hold.
        encryptBox.setSelected(false);

        GridBagConstraints highStrengthLayout = new GridBagConstraints();
        highStrengthLayout.gridx = 2;
        highStrengthLayout.gridy = 0;
        highStrengthLayout.fill = GridBagConstraints.HORIZONTAL;
        highStrengthLayout.anchor = GridBagConstraints.FIRST_LINE_END;
        if (SecurityDialog.isEncryptionLocked(dialog))
            highStrengthBox.setEnabled(false);
        else
            highStrengthBox.setEnabled(true);
        mainPanel.add(highStrengthBox, highStrengthLayout);

        // Separator
        GridBagConstraints separatorLayout = new GridBagConstraints();
        separatorLayout.gridx = 0;
        separatorLayout.gridy = 1;
        separatorLayout.gridwidth = 3;
        separatorLayout.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), separatorLayout);

        // Permissions
        printAllowedBox.setEnabled(false);
        // Each permission box starts disabled and unchecked. Left-column boxes take one cell,
        // while their right-hand partners span columns 1 and 2 with gridwidth 2. Column 2 is
        // otherwise used only by the password show boxes below.
        GridBagConstraints printAllowedLayout = new GridBagConstraints();
        printAllowedLayout.gridx = 0;
        printAllowedLayout.gridy = 2;
        printAllowedLayout.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(printAllowedBox, printAllowedLayout);
        modifyAllowedBox.setEnabled(false);
        GridBagConstraints modifyAllowedLayout = new GridBagConstraints();
        modifyAllowedLayout.gridx = 1;
        modifyAllowedLayout.gridy = 2;
        modifyAllowedLayout.fill = GridBagConstraints.HORIZONTAL;
        modifyAllowedLayout.gridwidth = 2;
        mainPanel.add(modifyAllowedBox, modifyAllowedLayout);
        copyAllowedBox.setEnabled(false);
        GridBagConstraints copyAllowedLayout = new GridBagConstraints();
        copyAllowedLayout.gridx = 0;
        copyAllowedLayout.gridy = 3;
        copyAllowedLayout.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(copyAllowedBox, copyAllowedLayout);
        annotateAllowedBox.setEnabled(false);
        GridBagConstraints annotateAllowedLayout = new GridBagConstraints();
        annotateAllowedLayout.gridx = 1;
        annotateAllowedLayout.gridy = 3;
        annotateAllowedLayout.fill = GridBagConstraints.HORIZONTAL;
        annotateAllowedLayout.gridwidth = 2;
        mainPanel.add(annotateAllowedBox, annotateAllowedLayout);
        formsAllowedBox.setEnabled(false);
        GridBagConstraints formsAllowedLayout = new GridBagConstraints();
        formsAllowedLayout.gridx = 0;
        formsAllowedLayout.gridy = 4;
        formsAllowedLayout.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(formsAllowedBox, formsAllowedLayout);
        extractAllowedBox.setEnabled(false);
        GridBagConstraints extractAllowedLayout = new GridBagConstraints();
        extractAllowedLayout.gridx = 1;
        extractAllowedLayout.gridy = 4;
        extractAllowedLayout.fill = GridBagConstraints.HORIZONTAL;
        extractAllowedLayout.gridwidth = 2;
        mainPanel.add(extractAllowedBox, extractAllowedLayout);
        assembleAllowedBox.setEnabled(false);
        GridBagConstraints assembleAllowedLayout = new GridBagConstraints();
        assembleAllowedLayout.gridx = 0;
        assembleAllowedLayout.gridy = 5;
        assembleAllowedLayout.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(assembleAllowedBox, assembleAllowedLayout);
        printHighResBox.setEnabled(false);
        GridBagConstraints printHighResLayout = new GridBagConstraints();
        printHighResLayout.gridx = 1;
        printHighResLayout.gridy = 5;
        printHighResLayout.fill = GridBagConstraints.HORIZONTAL;
        printHighResLayout.gridwidth = 2;
        mainPanel.add(printHighResBox, printHighResLayout);

        // Separator
        GridBagConstraints passwordSeparatorLayout = new GridBagConstraints();
        passwordSeparatorLayout.gridx = 0;
        passwordSeparatorLayout.gridy = 6;
        passwordSeparatorLayout.gridwidth = 3;
        passwordSeparatorLayout.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(new JSeparator(SwingConstants.HORIZONTAL), passwordSeparatorLayout);

        // Passwords
        // User Password
        GridBagConstraints userPasswordLabelLayout = new GridBagConstraints();
        userPasswordLabelLayout.gridx = 0;
        userPasswordLabelLayout.gridy = 7;
        userPasswordLabelLayout.fill = GridBagConstraints.HORIZONTAL;
        // The 5-pixel top inset separates the two password rows from each other and from the
        // separator above. The show boxes in column 2 use zero insets.
        userPasswordLabelLayout.insets = new Insets(5, 0, 0, 0);
        mainPanel.add(new JLabel(Messages.getMessage(strings[4])), userPasswordLabelLayout);
        GridBagConstraints userPasswordFieldLayout = new GridBagConstraints();
        userPasswordFieldLayout.gridx = 1;
        userPasswordFieldLayout.gridy = 7;
        userPasswordFieldLayout.fill = GridBagConstraints.HORIZONTAL;
        userPasswordFieldLayout.insets = new Insets(5, 0, 0, 0);
        // Both password fields and both show boxes start disabled, like the permission boxes.
        userPasswordField.setEnabled(false);
        // GridBagLayout sizes cells from preferred sizes, so this fixes the field at 100 by 20
        // pixels when row 7 and column 1 are measured.
        userPasswordField.setPreferredSize(new Dimension(100, 20));
        // Only the user field gets a key listener here, and addPasswordKeyListener also attaches
        // to the user field alone. The owner field has no key listener.
        userPasswordField.addKeyListener(new PasswordKeyListener(this, dialog));
        mainPanel.add(userPasswordField, userPasswordFieldLayout);

        // Show User Password Checkbox
        GridBagConstraints showUserPasswordLayout = new GridBagConstraints();
        showUserPasswordLayout.fill = GridBagConstraints.HORIZONTAL;
        showUserPasswordLayout.gridx = 2;
        showUserPasswordLayout.gridy = 7;
        showUserPasswordLayout.insets = new Insets(0, 0, 0, 0);
        showUserPasswordBox.setToolTipText(Messages.getMessage(strings[1]));
        showUserPasswordBox.addActionListener(new ShowUserPasswordListener(this, dialog));
        showUserPasswordBox.setEnabled(false);
        mainPanel.add(showUserPasswordBox, showUserPasswordLayout);

        // Owner Password
        GridBagConstraints ownerPasswordLabelLayout = new GridBagConstraints();
        ownerPasswordLabelLayout.gridx = 0;
        ownerPasswordLabelLayout.gridy = 8;
        ownerPasswordLabelLayout.fill = GridBagConstraints.HORIZONTAL;
        ownerPasswordLabelLayout.insets = new Insets(5, 0, 0, 0);
        mainPanel.add(new JLabel(Messages.getMessage(strings[13])), ownerPasswordLabelLayout);
        GridBagConstraints ownerPasswordFieldLayout = new GridBagConstraints();
        ownerPasswordFieldLayout.gridx = 1;
        ownerPasswordFieldLayout.gridy = 8;
        ownerPasswordFieldLayout.fill = GridBagConstraints.HORIZONTAL;
        ownerPasswordFieldLayout.insets = new Insets(5, 0, 0, 0);
        ownerPasswordField.setEnabled(false);
        ownerPasswordField.setPreferredSize(new Dimension(100, 20));
        mainPanel.add(ownerPasswordField, ownerPasswordFieldLayout);

        // Show Owner Password Checkbox
        GridBagConstraints showOwnerPasswordLayout = new GridBagConstraints();
        showOwnerPasswordLayout.fill = GridBagConstraints.HORIZONTAL;
        showOwnerPasswordLayout.gridx = 2;
        showOwnerPasswordLayout.gridy = 8;
        showOwnerPasswordLayout.insets = new Insets(0, 0, 0, 0);
        showOwnerPasswordBox.setToolTipText(Messages.getMessage(strings[3]));
        showOwnerPasswordBox.addActionListener(new ShowOwnerPasswordListener(this, dialog));
        showOwnerPasswordBox.setEnabled(false);
        mainPanel.add(showOwnerPasswordBox, showOwnerPasswordLayout);

        // Warning Message
        if (SecurityDialog.isEncryptionLocked(dialog)) {
            GridBagConstraints userPasswordWarningLayout = new GridBagConstraints();
            userPasswordWarningLayout.fill = GridBagConstraints.HORIZONTAL;
            userPasswordWarningLayout.gridx = 0;
            userPasswordWarningLayout.gridy = 9;
            userPasswordWarningLayout.gridwidth = 3;
            userPasswordWarningLayout.insets = new Insets(25, 0, 0, 0);
            JLabel userPasswordWarningLabel = new JLabel(Messages.getMessage(strings[12]), SwingConstants.CENTER);
            userPasswordWarningLabel.setForeground(Color.red);
            mainPanel.add(userPasswordWarningLabel, userPasswordWarningLayout);
        }

        // React to changes of the encryption checkbox
        encryptBox.addItemListener(new EncryptItemListener(this, dialog));

        // The main grid and the spacer below are placed through region, so each region name from
        // the table is either a BorderLayout region or blank (center).
        add(mainPanel, region(strings[5]));

        add(new SpacerPanel(4), region(strings[17]));

    }

    /**
     * ChangeListeners on a button hear every model state change, such as press, arm and rollover
     * as well as selection, so a listener added here may run several times per click.
     */
    public void addEncryptChangeListener(ChangeListener cl){
        encryptBox.addChangeListener(cl);
    }

    public void addPasswordKeyListener(KeyListener kl){
        userPasswordField.addKeyListener(kl);
    }

    /**
     * Starts true and changes only through setInputValid. The field is volatile, so a read here
     * sees the latest value stored from any thread.
     */
    public boolean isInputValid(){
        return inputValid;
    }

    /**
     * High strength and encrypt are always written. Passwords and permissions are written only
     * when the encrypt box is selected, so when it is cleared the settings keep whatever they held
     * for them before.
     */
    public void applySettings(){

        SecurityDialog.getSecuritySettings(dialog).setHighStrength(highStrengthBox.isSelected());
        SecurityDialog.getSecuritySettings(dialog).setEncrypt(encryptBox.isSelected());

        if(encryptBox.isSelected()){

            SecurityDialog.getSecuritySettings(dialog).setUserPassword(userPasswordField.getPassword());
            SecurityDialog.getSecuritySettings(dialog).setOwnerPassword(ownerPasswordField.getPassword());

            // The mask starts from zero on each call, so an unticked box leaves its bit clear
            // rather than keeping an earlier value. For example, print and copy ticked gives 0x4 |
            // 0x10 = 0x14, which is 20, and all eight ticked gives 0xF3C, which is 3900. Bits 0x1,
            // 0x2, 0x40 and 0x80 are never set here.
            int permissionBits = 0;

            if(printAllowedBox.isSelected())
                permissionBits |= 0x4; // printAllowed
            if(modifyAllowedBox.isSelected())
                permissionBits |= 0x8; // modifyAllowed
            if(copyAllowedBox.isSelected())
                permissionBits |= 0x10; // copyAllowed
            if(annotateAllowedBox.isSelected())
                permissionBits |= 0x20; // annotateAllowed
            if(formsAllowedBox.isSelected())
                permissionBits |= 0x100;
            if(extractAllowedBox.isSelected())
                permissionBits |= 0x200;
            if(assembleAllowedBox.isSelected())
                permissionBits |= 0x400; // assembleAllowed
            if(printHighResBox.isSelected())
                permissionBits |= 0x800; // printAllowedHighRes

            // The setter receives the whole mask in one call. Because it is rebuilt from the boxes
            // each time, a mask read back from the settings is not merged with this one.
            SecurityDialog.getSecuritySettings(dialog).setPermissions(permissionBits);
        }
    }

    /**
     * Static package-level setters and getters give other classes in the package access to this
     * panel's private flags and controls without widening the fields' visibility.
     */
    static boolean setInputValid(EncryptionPanel panel, boolean inputValid) {
        panel.inputValid = inputValid;
        return inputValid;
    }

    static JCheckBox getEncryptBox(EncryptionPanel panel) {
        return panel.encryptBox;
    }

    static boolean isPasswordChanged(EncryptionPanel panel) {
        return panel.passwordChanged;
    }

    /**
     * Like setInputValid, it stores the flag and returns the same value unchanged.
     */
    static boolean setPasswordChanged(EncryptionPanel panel, boolean passwordChanged) {
        panel.passwordChanged = passwordChanged;
        return passwordChanged;
    }

    static JCheckBox getShowUserPasswordBox(EncryptionPanel panel) {
        return panel.showUserPasswordBox;
    }

    /**
     * Returns the live field, so callers that read or change it act on the control shown in the
     * grid.
     */
    static JPasswordField getUserPasswordField(EncryptionPanel panel) {
        return panel.userPasswordField;
    }

    static JCheckBox getShowOwnerPasswordBox(EncryptionPanel panel) {
        return panel.showOwnerPasswordBox;
    }

    static JPasswordField getOwnerPasswordField(EncryptionPanel panel) {
        return panel.ownerPasswordField;
    }

    static JCheckBox getPrintAllowedBox(EncryptionPanel panel) {
        return panel.printAllowedBox;
    }

    static JCheckBox getModifyAllowedBox(EncryptionPanel panel) {
        return panel.modifyAllowedBox;
    }

    static JCheckBox getCopyAllowedBox(EncryptionPanel panel) {
        return panel.copyAllowedBox;
    }

    static JCheckBox getAnnotateAllowedBox(EncryptionPanel panel) {
        return panel.annotateAllowedBox;
    }

    static JCheckBox getFormsAllowedBox(EncryptionPanel panel) {
        return panel.formsAllowedBox;
    }

    static JCheckBox getExtractAllowedBox(EncryptionPanel panel) {
        return panel.extractAllowedBox;
    }

    static JCheckBox getAssembleAllowedBox(EncryptionPanel panel) {
        return panel.assembleAllowedBox;
    }

    /**
     * Each getter returns the live checkbox, so enabling or ticking it through the getter changes
     * what applySettings later reads.
     */
    static JCheckBox getPrintHighResBox(EncryptionPanel panel) {
        return panel.printHighResBox;
    }

}
