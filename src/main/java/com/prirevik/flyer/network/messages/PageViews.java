/*
 * Carries a list of PageView entries and converts it to and from two byte layouts. The constructor
 * chooses between them as for a single view: 42,0,0,0 leads to innerReadV1, 43 to innerRead, and
 * an empty stream to an empty V1 list. The 43 layout is columnar: after a count, each PageView
 * field is written for all entries before the next field starts, inside an enterGroup/exitGroup
 * pair. The V1 layout writes the count and then each entry whole, through PageView.writeDataV1 and
 * PageView.innerReadV1. Both readers bound the count with checkCount before allocating the list.
 */
package com.prirevik.flyer.network.messages;

import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntVersion;
import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PageViews extends GruntMessage {
    private static final String FULL_NAME = "PageViews1";

    /**
     * Raw List expected to hold PageView objects; both writers cast each element, so any other
     * type fails with ClassCastException when written. Readers replace the whole list rather than
     * appending.
     */
    public List pageViews = new ArrayList(0);

    public PageViews() {
        super(FULL_NAME);
    }

    public PageViews(GruntInputStream in) throws IOException {
        super(FULL_NAME, in);
        if (in.available() == 0) {
            setVersion(GruntVersion.V1);
        } else {
            int magic = in.read();
            if (magic == 42) {
                if (in.read() == 0 && in.read() == 0 && in.read() == 0) {
                    setVersion(GruntVersion.V1);
                    innerReadV1(in, true);
                }
            } else if (magic == 43) {
                innerRead(in);
            } else {
                throw new RuntimeException("Incompatable grunt version \'" + magic + "\'");
            }
        }
    }

    protected void innerRead(GruntInputStream in) throws IOException {
        if (in.available() != 0) {
            // Only READ is handled at this level, so any other result leaves the list empty; the
            // label lets a RETURN from any column leave the group at once, with unread columns
            // keeping the defaults of freshly built PageView objects.
            groupRead:
            switch(shouldReadNext(16, in)) {
                case READ:
                    in.enterGroup();
                    // The count is validated before allocation, so a corrupt value such as
                    // 2,000,000 with 50 bytes left throws IOException instead of creating that
                    // many objects.
                    int count = checkCount(PackingUtils.unpackInt(in), in);
                    pageViews = new ArrayList(count);

                    // All entries are created first because each column below fills one field
                    // across the whole list in list order; the i-th value of every column belongs
                    // to the i-th PageView.
                    for (int i = 0; i < count; ++i) {
                        PageView pageView = new PageView();
                        pageViews.add(pageView);
                    }

                    // Each field is stored as one column covering every entry.
                    if (in.available() != 0) {
                        // READ unpacks exactly count device IDs, RETURN abandons the remaining
                        // columns, and any other result skips this column and leaves every
                        // deviceID empty.
                        switch(shouldReadNext(16, in)) {
                            case READ:
                                Iterator iterator = pageViews.iterator();

                                while (iterator.hasNext()) {
                                    PageView pageView = (PageView) iterator.next();
                                    pageView.deviceID = PackingUtils.unpackString(in);
                                }
                                break;
                            case RETURN:
                                break groupRead;
                            default:
                                break;
                        }
                    }

                    if (in.available() != 0) {
                        switch(shouldReadNext(16, in)) {
                            case READ:
                                Iterator iterator = pageViews.iterator();

                                while (iterator.hasNext()) {
                                    PageView pageView = (PageView) iterator.next();
                                    int enum_ordinal_tmp = PackingUtils.unpackInt(in);
                                    // Out-of-range ordinals become DEFAULT per entry, the same
                                    // mapping PageView uses.
                                    pageView.platform = enum_ordinal_tmp < 0 || enum_ordinal_tmp >= Platform.values().length ? Platform.DEFAULT : Platform.values()[enum_ordinal_tmp];
                                }
                                break;
                            case RETURN:
                                break groupRead;
                            default:
                                break;
                        }
                    }

                    if (in.available() != 0) {
                        switch(shouldReadNext(16, in)) {
                            case READ:
                                Iterator iterator = pageViews.iterator();

                                while (iterator.hasNext()) {
                                    PageView pageView = (PageView) iterator.next();
                                    pageView.page = PackingUtils.unpackString(in);
                                }
                                break;
                            case RETURN:
                                break groupRead;
                            default:
                                break;
                        }
                    }

                    if (in.available() != 0) {
                        switch(shouldReadNext(16, in)) {
                            case READ:
                                Iterator iterator = pageViews.iterator();

                                while (iterator.hasNext()) {
                                    PageView pageView = (PageView) iterator.next();
                                    pageView.source = PackingUtils.unpackString(in);
                                }
                                break;
                            case RETURN:
                                break groupRead;
                            default:
                                break;
                        }
                    }

                    if (in.available() != 0) {
                        switch(shouldReadNext(16, in)) {
                            case READ:
                                Iterator iterator = pageViews.iterator();

                                while (iterator.hasNext()) {
                                    PageView pageView = (PageView) iterator.next();
                                    // Every entry's time is rebuilt from its unpacked millisecond
                                    // value.
                                    pageView.viewTime = new Date(PackingUtils.unpackLong(in));
                                }
                                break;
                            case RETURN:
                                break groupRead;
                            default:
                                break;
                        }
                    }

                    // Closes the group entered before the count, after the five columns have been
                    // handled.
                    in.exitGroup();
                    return;
            }
        }
    }

    /**
     * Unlike innerRead, entries are decoded one after another, each through PageView.innerReadV1
     * with false so every entry's own leading 42 marker is checked. If an entry's marker is
     * missing, that entry keeps its defaults but is still added, and the next entry is read from
     * the current position.
     */
    protected void innerReadV1(GruntInputStream in, boolean firstByteRead) throws IOException {
        if (!firstByteRead && in.available() == 0) {
            return;
        }

        if (firstByteRead || PackingUtils.unpackInt(in) == 42) {
            // With firstByteRead true the count follows the marker the constructor already
            // consumed; otherwise it follows the 42 just unpacked.
            int count = checkCount(PackingUtils.unpackInt(in), in);
            pageViews = new ArrayList(count);

            for (int i = 0; i < count; ++i) {
                PageView pageView = new PageView();
                pageView.innerReadV1(in, false);
                pageViews.add(pageView);
            }
        }
    }

    /**
     * Rejects negative counts as well as counts larger than available(); e.g. a count of 10 with 6
     * bytes remaining throws IOException, while 0 is accepted and yields an empty list.
     */
    private static int checkCount(int count, GruntInputStream in) throws IOException {
        // Every entry takes at least one byte of the remaining input.
        if (count < 0 || count > in.available()) {
            throw new IOException("Invalid element count " + count);
        }
        return count;
    }

    @Override
    public void writeData(GruntOutputStream out) throws IOException {
        // Mirrors innerRead: a 16 before the group, the count, then a 16 before each of the five
        // columns; each column iterates the list from the start so values stay aligned by index.
        out.write(16);
        out.enterGroup();
        PackingUtils.packInt(out, pageViews.size());
        out.write(16);
        Iterator iterator = pageViews.iterator();

        PageView pageView;
        while (iterator.hasNext()) {
            pageView = (PageView) iterator.next();
            PackingUtils.packString(out, pageView.deviceID);
        }

        out.write(16);
        iterator = pageViews.iterator();

        while (iterator.hasNext()) {
            pageView = (PageView) iterator.next();
            PackingUtils.packInt(out, pageView.platform.ordinal());
        }

        out.write(16);
        iterator = pageViews.iterator();

        while (iterator.hasNext()) {
            pageView = (PageView) iterator.next();
            PackingUtils.packString(out, pageView.page);
        }

        out.write(16);
        iterator = pageViews.iterator();

        while (iterator.hasNext()) {
            pageView = (PageView) iterator.next();
            PackingUtils.packString(out, pageView.source);
        }

        out.write(16);
        iterator = pageViews.iterator();

        while (iterator.hasNext()) {
            pageView = (PageView) iterator.next();
            PackingUtils.packLong(out, pageView.viewTime.getTime());
        }

        out.exitGroup();
    }

    @Override
    public void writeDataV1(GruntOutputStream out) throws IOException {
        // Writes the marker and count, then each entry's own V1 encoding; the loop's update clause
        // calls writeDataV1 after the body fetches the entry, so each element is written once, in
        // list order.
        PackingUtils.packInt(out, 42);
        PackingUtils.packInt(out, pageViews.size());

        PageView pageView;
        for (Iterator iterator = pageViews.iterator(); iterator.hasNext(); pageView.writeDataV1(out)) {
            pageView = (PageView) iterator.next();
        }
    }
}
