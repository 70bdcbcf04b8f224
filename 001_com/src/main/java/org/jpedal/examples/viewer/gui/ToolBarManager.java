/*
 * Builds and maintains the viewer's button toolbar. createButtons must run first: it creates one
 * ToggleToolButton per numeric ID and styles the bar. After that, each addButton call configures
 * one button, wires its listeners and places it on the main toolbar or on the pages or thumbnails
 * toolbar passed in. updateState enables or disables navigation buttons and the matching menu
 * items from the current page and page count, and sets the scroll policy for the display mode.
 * updateSeparators hides separators that lack visible buttons on both sides, and dispose drops the
 * references.
 */
package org.jpedal.examples.viewer.gui;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

import org.jpedal.display.DisplayOption;
import org.jpedal.examples.viewer.gui.swing.ToggleToolButton;
import org.jpedal.gui.GuiContainer;

/**
 * manages the viewer toolbar
 */
public class ToolBarManager implements org.jpedal.examples.viewer.gui.generic.ToolBarControl{
       
        /**
         * Created with the instance and styled by initToolBar. dispose sets it to null, so
         * updateSeparators, main-bar additions and the visibility setters must not run after
         * dispose.
         */
        private JToolBar toolBar = new JToolBar();

        //buttons
        ButtonGroup buttonGroup = new ButtonGroup();
        /**
         * All null until createButtons runs. getButton, the enable setters and addButton
         * dereference them, so calling those earlier throws a NullPointerException.
         */
        private org.jpedal.examples.viewer.gui.generic.ToolButton pageSizeButton, openButton, saveButton, printButton, rotateButton,
        zoomInButton, zoomOutButton, selectButton, findButton,
        nextPageButton, previousPageButton, firstPageButton,
        lastPageButton, gotoPageButton, backButton, forwardButton,
        fitWidthButton, fitPageButton, fitHeightButton, actualSizeButton;

        /**
         * Saved by createButtons; while false, setPageMenuEnabled changes none of the page
         * controls.
         */
        private boolean multiPage;

    /**clears up any ToolBarManager specific obect references*/
        public void dispose(){

            printButton=null;
            openButton=null;
            saveButton=null;
            backButton=null;
            forwardButton=null;
            fitWidthButton=null;
            fitPageButton=null;
            fitHeightButton=null;
            actualSizeButton=null;

            nextPageButton=null;
            previousPageButton=null;
            firstPageButton=null;
            lastPageButton=null;
            gotoPageButton=null;

            findButton=null;
            buttonGroup=null;

            // The null check lets a second dispose call pass without throwing; removeAll detaches
            // every component before the bar reference is dropped.
            if(toolBar!=null)
            toolBar.removeAll();
            toolBar=null;
        }

        public void createButtons(boolean multiPage) {

            // Each call replaces every button field with a new instance. Buttons added earlier
            // stay on their toolbars, but getButton and the setters then work on the new ones.
            this.multiPage = multiPage;

            saveButton = new ToggleToolButton();
            openButton = new ToggleToolButton();
            printButton = new ToggleToolButton();

            backButton = new ToggleToolButton();
            forwardButton = new ToggleToolButton();
            fitWidthButton = new ToggleToolButton();
            fitPageButton = new ToggleToolButton();
            fitHeightButton = new ToggleToolButton();
            actualSizeButton = new ToggleToolButton();
            findButton = new ToggleToolButton();
            nextPageButton = new ToggleToolButton();
            previousPageButton = new ToggleToolButton();
            firstPageButton = new ToggleToolButton();
            lastPageButton = new ToggleToolButton();
            gotoPageButton = new ToggleToolButton();

            rotateButton = new ToggleToolButton();
            zoomInButton = new ToggleToolButton();
            zoomOutButton = new ToggleToolButton();
            selectButton = new ToggleToolButton();

            pageSizeButton = new ToggleToolButton();

            // Because styling happens here, every createButtons call also resets the toolbar's
            // border, layout, floating flag and font.
            initToolBar();

        }



        /**
         * get the button for ID value
         */
        @Override
        public org.jpedal.examples.viewer.gui.generic.ToolButton getButton(final int ID) {

            // The IDs are the same numbers addButton switches on; for example, 57 gives the
            // next-page button and 29 the page-size button. Any unlisted ID yields null.
            switch (ID) {

                case 12:
                    return printButton;

                case 19:
                    return openButton;
                case 18:
                    return saveButton;

                case 50:
                    return backButton;

                case 51:
                    return forwardButton;

                case 52:
                    return fitWidthButton;

                case 53:
                    return fitPageButton;

                case 54:
                    return fitHeightButton;

                case 55:
                    return actualSizeButton;

                case 13:
                    return findButton;

                case 57:
                    return nextPageButton;

                case 58:
                    return previousPageButton;

                case 59:
                    return firstPageButton;

                case 60:
                    return lastPageButton;

                case 61:
                    return gotoPageButton;

                case 10:
                    return rotateButton;

                case 6:
                    return zoomInButton;

                case 9:
                    return zoomOutButton;

                case 1:
                    return selectButton;

                case 29:
                    return pageSizeButton;

                default:
                    break;
            }

            return null;
        }

        /**
         * set the back navigation buttons to enabled state
         *
         * param newstate to apply
         */
        @Override
        public void setBackButtonsEnabled(final boolean newstate) {
            // Back navigation means the first, back and previous buttons; updateState turns them
            // off on page 1.
            this.firstPageButton.setEnabled(newstate);
            this.backButton.setEnabled(newstate);
            this.previousPageButton.setEnabled(newstate);
        }

        /**
         * set the forward navigation buttons to enabled state
         *
         * param newstate to apply
         */
        @Override
        public void setForwardButtonsEnabled(final boolean newstate) {
            // Forward navigation means the last, forward and next buttons; updateState turns them
            // off on the last counted page.
            this.lastPageButton.setEnabled(newstate);
            this.forwardButton.setEnabled(newstate);
            this.nextPageButton.setEnabled(newstate);
        }

        /**
         * set page navigation buttons and page menu items to enabled state
         *
         * param newstate to apply
         */
        @Override
        public void setPageMenuEnabled(final boolean newstate) {

            // In single-page mode the call has no effect at all, including on the menu items.
            if (!multiPage) {
                return;
            }

            this.previousPageButton.setEnabled(newstate);
            this.nextPageButton.setEnabled(newstate);
            this.firstPageButton.setEnabled(newstate);
            this.lastPageButton.setEnabled(newstate);
            this.gotoPageButton.setEnabled(newstate);


            // Every element of the group is cast to JMenuItem, so only menu items may be added to
            // it through getButtonGroup.
            final Enumeration e = buttonGroup.getElements();

            if(e.hasMoreElements()) {
                // The first item in the group is always enabled whatever newstate is; only the
                // items after it follow newstate.
                final JMenuItem first = (JMenuItem) e.nextElement();
            first.setEnabled(true);

            while (e.hasMoreElements()) {
                final JMenuItem item = (JMenuItem) e.nextElement();

                item.setEnabled(newstate);
            }
            }
        }

        /**
         * select appropriate button
         *
         * param num of button
         */
        @Override
        public void selectButton(final int num) {
            // num is 1-based: the loop skips num-1 items, so num 3 skips two and selects the
            // third. A num below 1 or above the group size exhausts the enumeration, and the final
            // nextElement throws NoSuchElementException.
            final Enumeration e = buttonGroup.getElements();
            for (int x = 1; e.hasMoreElements() && x != num; x++) {
                e.nextElement();
            }
            ((JMenuItem) e.nextElement()).setSelected(true);
        }

        /**
         * get button group
         */
        public ButtonGroup getButtonGroup() {
            // Nothing in this class adds to the group; callers fill it with the page menu items
            // that setPageMenuEnabled and selectButton work on.
            return buttonGroup;
        }


    @Override
    public void updateSeparators(){

        // before records whether any visible non-separator component appears ahead of the pending
        // separator. after records whether one appears between that separator and the next.
        boolean before=false;
        boolean after=false;

        JSeparator oldSep=null;

        //get and update each separator
        for(int i=0;i!=toolBar.getComponentCount();i++){

            // A separator's visibility is settled only when the next separator or the end of the
            // bar is reached, because only then is it known whether something visible follows it.
            if(toolBar.getComponent(i) instanceof JSeparator){
                if(oldSep==null){
                    oldSep=(JSeparator) toolBar.getComponent(i);
                }else{

                    //decide whether separator should
                    // be visible
                    if(before==false || after==false){
                        // Hidden unless visible components lie on both sides, so a second
                        // separator in a row, or one at either end of the bar, disappears.
                        oldSep.setVisible(false);
                    }else{
                        oldSep.setVisible(true);
                    }

                    //reset variables and
                    // set next separator info
                    if(before==false && after==false)
                        before=false;
                    else
                        before=true;

                    // before stays true once any visible component has been seen, since that
                    // component also lies ahead of the next separator.
                    after=false;
                    oldSep=(JSeparator) toolBar.getComponent(i);
                }
            }else if(toolBar.getComponent(i).isVisible()){

                // Invisible components are ignored, so buttons hidden elsewhere count as absent
                // when deciding separators.
                if(oldSep==null){
                    before=true;
                }else
                    after=true;
            }
        }

        // Worked example: visible A, separator S1, separator S2, visible B. At S2 nothing visible
        // followed S1, so S1 is hidden; B then sets after, and this final check shows S2.
        if(oldSep!=null){

            //decide whether separator should
            // be visible
            if(before==false || after==false){
                oldSep.setVisible(false);
            }else{
                oldSep.setVisible(true);
            }
        }
    }


    /**
     * get toolbar
     */
        public JToolBar getToolBar() {
            // Returns null once dispose has run.
            return toolBar;
        }


        /**
         * add in toolbar
         */
        public void addButton(final int add_to, final String name, final String alt, final int buttonID, final org.jpedal.examples.viewer.gui.generic.CommonValues commonValues, final GuiContainer guiContainer, final ActionSource actionHandler, final JToolBar thumbnails, final JToolBar pages) {

            // This fresh button is kept only for an ID the switch does not list; every listed ID
            // swaps in the field created by createButtons.
            org.jpedal.examples.viewer.gui.generic.ToolButton button = new ToggleToolButton();

            // Every path below also gets a ToolButtonMouseListener and the handler's shared action
            // listener. Calling addButton twice for one ID therefore stacks a second set of
            // listeners on the same button.
            switch (buttonID) {

                case 12:
                    button = getButton(12);
                    button.setName(strings[9]);
                    break;

                case 19:
                    button = getButton(19);
                    // The open and save buttons (IDs 19 and 18) are the ones added disabled;
                    // addButton itself never enables them.
                    button.setEnabled(false);
                    button.setName(strings[10]);
                    break;

                case 50:
                    button = getButton(50);
                    break;

                case 51:
                    button = getButton(51);
                    break;

                case 52:
                    button = getButton(52);
                    break;

                case 53:
                    button = getButton(53);
                    break;

                case 54:
                    button = getButton(54);
                    break;

                case 55:
                    button = getButton(55);
                    break;

                case 13:
                    button = getButton(13);
                    break;

                // The five navigation IDs, 57 to 61, get their own page listener in addition to
                // the shared action listener, so each click reaches both.
                case 57:
                    button = getButton(57);
                    button.setName(strings[2]);
                    ((ToggleToolButton) button).addActionListener(new NextPageListener(this, commonValues));
                    break;

                case 58:
                    button = getButton(58);
                    button.setName(strings[7]);
                    ((ToggleToolButton) button).addActionListener(new PreviousPageListener(this, commonValues));
                    break;

                case 59:
                    button = getButton(59);
                    button.setName(strings[4]);
                    ((ToggleToolButton) button).addActionListener(new FirstPageListener(this, commonValues));
                    break;

                case 60:
                    button = getButton(60);
                    button.setName(strings[6]);
                    ((ToggleToolButton) button).addActionListener(new LastPageListener(this, commonValues));
                    break;

                case 61:
                    button = getButton(61);
                    button.setName(strings[3]);
                    ((ToggleToolButton) button).addActionListener(new GotoPageListener(this, commonValues));
                    break;

                case 18:
                    button = getButton(18);
                    button.setEnabled(false);
                    button.setName(strings[5]);

                    break;

                case 10:
                    button = getButton(10);
                    button.setName(strings[1]);
                    break;

                case 6:
                    button = getButton(6);
                    button.setName(strings[11]);
                    break;

                case 9:
                    button = getButton(9);
                    break;

                case 1:
                    button = getButton(1);
                    break;

                case 29:
                    // Unlike the navigation listeners, the page-size listener is also handed the
                    // GUI container.
                    button = getButton(29);
                    ((ToggleToolButton) button).addActionListener(new PageSizeListener(this, guiContainer, commonValues));
                    button.setName(strings[8]);

                    break;
            }

            ((ToggleToolButton) button).addMouseListener(new ToolButtonMouseListener(this));

            //set button and add to toolbar
            button.init(guiContainer.getIcons().getIcon(alt), buttonID, name);

            ((AbstractButton) button).addActionListener((ActionListener) actionHandler.getActionListener());

            // In mode 1 the button loses its filled background. Mode 4 puts every button on the
            // main toolbar whatever add_to says.
            final int displayMode = guiContainer.getValues().getModeOfOperation();

            if (displayMode == 1) {
                ((AbstractButton) button).setContentAreaFilled(false);
            }

            // add_to 0 means the main toolbar, 1 the pages toolbar and 2 the thumbnails toolbar.
            // Any other value, outside mode 4, leaves the button configured but added nowhere.
            if (add_to == 0 || displayMode == 4) {

                toolBar.add((AbstractButton) button);

                //add horizontal glue after these buttons
                if (displayMode == 4 &&
                        (buttonID == 55 ||
                                buttonID == 61)) {

                    // Only in mode 4, horizontal glue is inserted right after the actual-size
                    // button (55) and the goto-page button (61).
                    toolBar.add(Box.createHorizontalGlue());
                }

            } else if (add_to == 1) {
                pages.add((AbstractButton) button);
            } else if (add_to == 2) {


                // The thumbnails toolbar receives the button with a layout constraint taken from
                // the strings table.
                thumbnails.add((AbstractButton) button, strings[0]);
            }
        }

        /**
         * updates toolbar keeping state of buttons in line with  viewer
         */
        @Override
        public void updateState(final GuiContainer guiContainer) {

            // The decoder's count is replaced by the alternate count when the values ask for it.
            int pageCount = guiContainer.getDecoder().getPageCount();
            if (guiContainer.getValues().useAlternatePageCount()) {
                pageCount = guiContainer.getValues().getAlternatePageCount();
            }

            // In display mode 3, or mode 4 with a separate cover, an odd count drops by one. For
            // example, 7 pages become 6, so forward navigation is already off on page 6.
            if (((guiContainer.getDecoder().getDisplayMode() == 4 && guiContainer.getDecoder().getDisplayOptions().contains(DisplayOption.SEPARATE_COVER)) || guiContainer.getDecoder().getDisplayMode() == 3) && (pageCount & 1) == 1) {
                pageCount--;
            }

            // Toolbar buttons and the matching menu items are switched together so that the two
            // stay in step.
            if (guiContainer.getValues().getCurrentPage() == 1) {
                this.setBackButtonsEnabled(false);
                guiContainer.getMenuItems().setBackNavigationEnabled(false);

            } else {
                this.setBackButtonsEnabled(true);
                guiContainer.getMenuItems().setBackNavigationEnabled(true);
            }

            if (guiContainer.getValues().getCurrentPage() == pageCount) {
                this.setForwardButtonsEnabled(false);
                guiContainer.getMenuItems().setForwardNavigationEnabled(false);
            } else {
                this.setForwardButtonsEnabled(true);
                guiContainer.getMenuItems().setForwardNavigationEnabled(true);
            }

            // Whole-page navigation in the menus is enabled for every count except exactly 1.
            guiContainer.getMenuItems().setPageNavigationEnabled(pageCount != 1);


            //set scrollbar policy for display mode
            if (guiContainer.getScrollPane() != null) {
                // Mode 1 scrolls as needed in single-page mode, mode 5 never shows scroll bars,
                // and every other mode scrolls as needed without single-page mode. Nothing changes
                // when there is no scroll pane.
                if (guiContainer.getDecoder().getDisplayMode() == 1) {
                    guiContainer.setScrollPolicy(ScrollPolicy.VERTICAL_AS_NEEDED);
                    guiContainer.setScrollPolicy(ScrollPolicy.HORIZONTAL_AS_NEEDED);
                    guiContainer.setSinglePageMode(true);
                } else {
                    if (guiContainer.getDecoder().getDisplayMode() == 5) {
                        guiContainer.setScrollPolicy(ScrollPolicy.VERTICAL_NEVER);
                        guiContainer.setScrollPolicy(ScrollPolicy.HORIZONTAL_NEVER);
                        guiContainer.setSinglePageMode(false);
                    } else {
                        guiContainer.setScrollPolicy(ScrollPolicy.VERTICAL_AS_NEEDED);
                        guiContainer.setScrollPolicy(ScrollPolicy.HORIZONTAL_AS_NEEDED);
                        guiContainer.setSinglePageMode(false);
                    }

                }
            }


        }


        /**
         * set default style of toolbar
         */
        public void initToolBar() {

            //Hide border for toolbar
            toolBar.setBorder(BorderFactory.createEmptyBorder());

            // A leading-aligned FlowLayout replaces the toolbar's default layout, so buttons pack
            // from the start edge and wrap into new rows when space runs out.
            toolBar.setLayout(new FlowLayout(FlowLayout.LEADING));

            // Not floatable, so the bar cannot be dragged out of its container; the font set next
            // uses a family name from the strings table at size 8.
            toolBar.setFloatable(false);

            //Change to default font
            toolBar.setFont(new Font(strings[12], Font.PLAIN, 8));
        }

        @Override
        public void setToolBarVisible(final boolean visible) {
            toolBar.setVisible(visible);
        }

        @Override
        public void setToolBarEnabled(final boolean enabled) {
            // JComponent.setEnabled does not cascade to child components, so this changes the
            // bar's own flag and leaves the buttons' enabled states as they are.
            toolBar.setEnabled(enabled);
        }

    /**
     * Thirteen entries read by index: 0 is the thumbnails layout constraint, 1 to 11 are button
     * names, and 12 is the toolbar font family.
     */
    private static final String[] strings;
    static {
        String[] values = new String[13];
        String[] arraySource = values;
        int arrayIndex = 0;
        String source = "";

        // Starting at -1 fills index 0; each numbered state then fills the next index, and state
        // 11 fills index 12 and ends the loop.
        int decodeState = -1;
        decode:
        for (; ; ) {
            int stateGate = decodeState;
            char[] chars = source.toCharArray();
            int sourceLength = chars.length;
            int charIndex;
            int charMask;
            int nextStateMask;
            if (sourceLength <= 1) {
                charIndex = 0;
                nextStateMask = sourceLength;
                charMask = 0;
            } else {
                charIndex = 0;
                nextStateMask = sourceLength;
                charMask = 1;
            }
            for (; ; ) {
                if (charMask == 0) {
                    char[] buffer = chars;
                    int position = charIndex;
                    while (position < buffer.length) {
                        char c = buffer[position];
                        int arrayMask;
                        // Five key values cycle by character position modulo 5, and each character
                        // is XORed with the value for its position.
                        switch (charIndex % 5) {
                            case 0:
                                arrayMask = 14;
                                break;
                            case 1:
                                arrayMask = 73;
                                break;
                            case 2:
                                arrayMask = 81;
                                break;
                            case 3:
                                arrayMask = 69;
                                break;
                            default:
                                arrayMask = 85;
                                break;
                        }
                        buffer[position] = (char) (c ^ arrayMask);
                        charIndex += 1;
                        if (nextStateMask != 0)
                            break;
                        buffer = chars;
                        position = nextStateMask;
                    }
                    charMask = 1;
                } else {
                    if (nextStateMask <= charIndex) {
                        String decoded = new String(chars).intern();
                        charIndex = nextStateMask;

                        switch (stateGate) {
                            case 0:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 2;
                                source = "";
                                decodeState = 1;
                                continue decode;
                            case 1:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 3;
                                source = "";
                                decodeState = 2;
                                continue decode;
                            case 2:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 4;
                                source = "";
                                decodeState = 3;
                                continue decode;
                            case 3:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 5;
                                source = "";
                                decodeState = 4;
                                continue decode;
                            case 4:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 6;
                                source = "";
                                decodeState = 5;
                                continue decode;
                            case 5:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 7;
                                source = "";
                                decodeState = 6;
                                continue decode;
                            case 6:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 8;
                                source = "";
                                decodeState = 7;
                                continue decode;
                            case 7:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 9;
                                source = "";
                                decodeState = 8;
                                continue decode;
                            case 8:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 10;
                                source = "";
                                decodeState = 9;
                                continue decode;
                            case 9:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 11;
                                source = "";
                                decodeState = 10;
                                continue decode;
                            case 10:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 12;
                                source = "";
                                decodeState = 11;
                                continue decode;
                            case 11:
                                arraySource[arrayIndex] = decoded;
                                break decode;
                            default:
                                arraySource[arrayIndex] = decoded;
                                arraySource = values;
                                arrayIndex = 1;
                                source = "";
                                decodeState = 0;
                                continue decode;
                        }
                    }
                    charMask = 0;
                }
            }
        }
        strings = values;
    }
}
