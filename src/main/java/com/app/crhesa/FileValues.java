/*
 * Plain holder for one file row, filled field by field from database cursors. Its int fields start
 * at 0, so unset flags read as 0.
 */
package com.app.crhesa;

public class FileValues {
    public String fileid,
            active,
            fileheader,
            filename,
            filetype,
            hotid,
            stat,
            typename,
            filename2,
            title,
            link,
            answer,
            correct,
            activityid;
    public int showonlist,
            showtitle,
            sendemail,
            selected,
            type,
            iscorrect;

    public int animated = 0, noquestion = 0, noanswer = 0, index = 0;
}
