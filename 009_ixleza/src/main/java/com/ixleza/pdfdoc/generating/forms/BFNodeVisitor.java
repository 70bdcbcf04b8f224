package com.ixleza.pdfdoc.generating.forms;

import com.ixleza.pdfdoc.midlevel.FieldNode;

import java.util.Iterator;

/**
 * A helper class that can be used to iterate through a field tree.
 */
public class BFNodeVisitor implements Iterable<Object>
{
    public BFNodeVisitor(FieldNode rootNode)
    {
        // check our args
        if (rootNode == null)
        {
            throw new IllegalArgumentException(nullNodeMessage);
        }
        
        // save off the root node
        this.rootNode = rootNode;
    }

    /*------------------------------------------------------------
     * iterable
     */

    @Override
    public Iterator<Object> iterator()
    {
        // just pass ourselves off to the iterator
        return new NodeIterator(this);
    }

    // gives the iterator access to the root node
    static FieldNode getRootNode(BFNodeVisitor visitor)
    {
        return visitor.rootNode;
    }

    /*------------------------------------------------------------
     * data
     */

    // just the root node
    private FieldNode rootNode;

    /*------------------------------------------------------------
     * messages
     */

    private static final String nullNodeMessage = unscramble("");

    // undoes the XOR scrambling applied to the message text
    private static String unscramble(String text)
    {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 23;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
