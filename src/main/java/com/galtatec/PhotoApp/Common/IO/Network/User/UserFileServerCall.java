/*
 * Builds a POST to a user action whose optional subject and file become body parameters, with
 * callType and paramsType both set to 1 for the shared request code to read.
 */
package com.galtatec.PhotoApp.Common.IO.Network.User;

import com.galtatec.Library.Utils.StringUtil;
import com.galtatec.PhotoApp.Common.IO.Network.FileBodyParameter;
import com.galtatec.PhotoApp.Common.IO.Network.ServerCall;
import com.galtatec.PhotoApp.Common.IO.Network.StringBodyParameter;

import java.io.File;

/**
 * A multipart POST to /api/user/{action} carrying one file as "userfile"; the reply carries
 * nothing beyond its status.
 */
public class UserFileServerCall extends ServerCall {

    public UserFileServerCall(String action, String subject, File userfile) {
        url = "https://api.eventshare.example/api/user/" + action;
        callType = 1;
        paramsType = 1;
        wrap = true;

        // A subject that StringUtil.isGoodString rejects is left out entirely, as with the null
        // that updateProfilePic passes.
        if (StringUtil.isGoodString(subject)) {
            parameters.add(new StringBodyParameter("subject", subject));
        }
        // A null or missing file is skipped without an error, so the request goes out without its
        // userfile part.
        if (userfile != null && userfile.exists()) {
            parameters.add(new FileBodyParameter("userfile", userfile));
        }
    }
}
