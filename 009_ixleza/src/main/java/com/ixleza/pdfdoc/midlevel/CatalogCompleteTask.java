/*
 * Fixes up a destination action's target page once the catalog is complete, then releases the
 * command for writing. The task handles only the catalog-complete event, reads the command from
 * the event memo, swaps the destination's page for the matching proxy among the catalog's page
 * kids, or drops the action when no kid matches.
 */
package com.ixleza.pdfdoc.midlevel;

class CatalogCompleteTask implements EventTask<ActionCommand> {

    private CatalogCompleteTask(final ActionCommand command)
    {
        source = command;
    }
    
    @Override
    public boolean task(TaskContext asyncContext, final TaskEventArgs<ActionCommand> args) {
        // Any other event type is declined with false and leaves the command untouched.
        if (args.eventType != DocumentEventType.CATALOG_COMPLETE)
            return false;
        final ActionCommand command = args.memo;
        // The cast assumes the command's action is a DestinationAction, and any other action type
        // fails here before the sender is checked.
        final DestinationAction action = (DestinationAction)command.getA();
        if (!(args.sender instanceof PdfCatalog))
            throw new IllegalArgumentException(ERROR_MESSAGE);
        final PdfCatalog catalog = (PdfCatalog)args.sender;
        
        boolean pageFound = false;
        // This is a linear scan that takes the first kid whose source proxy equals the
        // destination's page. For example, if that page is the source proxy of the third kid, the
        // destination is rewired to the third kid's proxy.
        for(ObjectProxy op : catalog.getPages().getKids())
            if (op.getSourceProxy().equals(action.getD().getPage()))
            {
                action.getD().setPage(op);
                pageFound = true;
                break;
            }
        
        // With no matching kid, the action is removed so no destination to a page outside the tree
        // is written.
        if (!pageFound)
            command.setA(null);
        // The delay is lifted whether or not a page matched.
        args.memo.setDelayWriting(false);
        return true;
    }

    final ActionCommand source;

    /**
     * The message is built once at class load and used only for the non-catalog sender error.
     */
    private static final String ERROR_MESSAGE = decode("");

    // decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Each char is XORed with one of five masks picked by index mod 5, so index 5 reuses mask
        // 78. Running the routine twice restores the input, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 78;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 53;
                    break;
                default:
                    mask = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
