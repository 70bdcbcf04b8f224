/*
 * Checks that a PDF object is a dictionary shaped like a name tree node, and keeps up to three
 * arrays from it. The constructor looks up three entries by keys from the static strings table. It
 * checks each entry's type and shape, stores it through its setter, and throws PdfException with a
 * message from the same table at the first violation. The three classifier methods then tell root,
 * intermediate and leaf nodes apart only by which arrays are null. The table is filled in a static
 * initializer, so it is ready before any constructor runs.
 */
package com.ixleza.pdfdoc.midlevel;

import com.ixleza.pdfdoc.PdfException;
import com.ixleza.products.AtalaInternal;

@AtalaInternal
public class NameTreeNode
{
    /**
     * Child node array, or null when the dictionary has no such entry; the constructor requires
     * every element to be an OBJECT_DEF.
     */
    PdfArray kids;
    /**
     * Flat array of alternating keys and values, or null when absent; its length is even and each
     * even index holds a STRING or BINARY_DATA key.
     */
    PdfArray names;
    /**
     * Two-element array of STRING or BINARY_DATA bounds, or null when absent.
     */
    PdfArray limits;

    /**
     * Precondition: obj must be a PdfDictionary, and anything else, null included, is rejected
     * before any field is set. Each entry is checked on its own, so a dictionary with none of the
     * three gives a node with all arrays null, and all three classifiers then return false.
     */
    public NameTreeNode(PdfObject obj)
    {
        // For null the message appends strings[8] rather than calling getClass, which would throw
        // NullPointerException.
        if (!(obj instanceof PdfDictionary)) throw new PdfException(
                strings[11] + (obj == null ? strings[8] : obj.getClass().getName()));

        PdfDictionary dict = (PdfDictionary) obj;
        PdfObject kidsObj = dict.get(strings[4]);
        if (kidsObj != null)
        {
            if (kidsObj.getType() != PdfObjectType.ARRAY) throw new PdfException(strings[7] +
                    kidsObj.getClass().getName());

            // The array is stored before its elements are checked, because the loop reads it back
            // through getKids.
            setKids((PdfArray) kidsObj);
            // Element kinds are compared through getType, not by Java class.
            for (int i = 0; i < getKids().length(); i++)
            {
                PdfObject k = getKids().get(i);
                if (k.getType() != PdfObjectType.OBJECT_DEF)
                    throw new PdfException(strings[1] + k.getClass().getName());
            }
        }

        PdfObject nobj = dict.get(strings[3]);
        if (nobj != null)
        {
            if (nobj.getType() != PdfObjectType.ARRAY) throw new PdfException(strings[10] +
                    nobj.getClass().getName());

            setNames((PdfArray) nobj);
            // Entries come in pairs, so an odd length is rejected: length 5 gives 5 & 1 == 1 and
            // throws, while length 4 passes.
            if ((getNames().length() & 1) == 1) throw new PdfException(strings[0]);
            // Only the keys at indices 0, 2, 4 and so on are type-checked; values at odd indices
            // may be any object.
            for (int i = 0; i < getNames().length(); i += 2)
            {
                PdfObject n = getNames().get(i);
                if (n.getType() != PdfObjectType.STRING && n.getType() != PdfObjectType.BINARY_DATA)
                    throw new PdfException(strings[9]);
            }
        }

        PdfObject lobj = dict.get(strings[6]);
        if (lobj != null)
        {
            if (lobj.getType() != PdfObjectType.ARRAY) throw new PdfException(strings[12] +
                    lobj.getClass().getName());

            setLimits((PdfArray) lobj);
            // Exactly two bounds are required, so lengths 0, 1 or 3 all throw with strings[5].
            if (getLimits().length() != 2) throw new PdfException(strings[5]);
            // Both bounds must be STRING or BINARY_DATA; their order is not compared.
            for (int i = 0; i < getLimits().length(); i++)
            {
                PdfObject l = getLimits().get(i);
                if (l.getType() != PdfObjectType.STRING && l.getType() != PdfObjectType.BINARY_DATA)
                    throw new PdfException(strings[2]);
            }
        }
    }

    /**
     * True only when exactly one of kids or names is present; a node with both, or with neither,
     * is not a root.
     */
    public boolean getIsRootNode()
    {
        // A root node has either kids or names, but never limits.
        return (getKids() != null && getNames() == null && getLimits() == null)
                || (getKids() == null && getNames() != null && getLimits() == null);
    }

    /**
     * Intermediate nodes carry kids and limits but no names.
     */
    public boolean getIsIntermediateNode()
    {
        return getKids() != null && getNames() == null && getLimits() != null;
    }

    /**
     * Leaves carry names and limits but no kids. The three classifiers never agree: a root needs
     * limits to be null, while the other two need limits and differ on kids.
     */
    public boolean getIsLeafNode()
    {
        return getKids() == null && getNames() != null && getLimits() != null;
    }

    public final PdfArray getKids()
    {
        return this.kids;
    }

    /**
     * Setters store the array without checks; only the constructor applies the shape rules.
     */
    public final void setKids(PdfArray value)
    {
        this.kids = value;
    }

    public final PdfArray getNames()
    {
        return this.names;
    }

    public final void setNames(PdfArray value)
    {
        this.names = value;
    }

    public final PdfArray getLimits()
    {
        return this.limits;
    }

    public final void setLimits(PdfArray value)
    {
        this.limits = value;
    }

    /**
     * Keys and messages used by the constructor, 13 entries in all, set once by the static block
     * below.
     */
    private static final String[] strings;
    static
    {
        {
            // Each of the 13 blocks below builds one entry the same way: it XORs every character
            // with a key that cycles through five values, then interns the result.
            String[] ss = new String[13];
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    // Character i uses key position i mod 5, so the sixth character uses the first
                    // value again.
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    // Moving the cycle forward after each character keeps key and text in step.
                    mask = (mask + 1) % 5;
                }

                // intern returns the single shared instance of this string from the JVM string
                // pool.
                String str = new String(cs).intern();
                ss[0] = str;
            } // 0
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[1] = str;
            } // 1
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[2] = str;
            } // 2
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[3] = str;
            } // 3
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[4] = str;
            } // 4
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[5] = str;
            } // 5
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[6] = str;
            } // 6
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[7] = str;
            } // 7
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[8] = str;
            } // 8
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[9] = str;
            } // 9
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[10] = str;
            } // 10
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[11] = str;
            } // 11
            {
                char[] cs = "".toCharArray();
                int mask = 0;

                for (int i = 0, n = cs.length; i < n; i++)
                {
                    cs[i] ^= mask == 0 ? 9 : mask == 1 ? 63 : mask == 2 ? 76 : mask == 3 ? 73 : 96;
                    mask = (mask + 1) % 5;
                }

                String str = new String(cs).intern();
                ss[12] = str;
            } // 12

            // Assigned only after all 13 entries are filled, so no partly built table is ever
            // visible.
            strings = ss;
        }
    }
}
