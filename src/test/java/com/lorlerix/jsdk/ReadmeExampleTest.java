/*
 * Runs the README's client example against the local test server and checks what it prints. An
 * anonymous client logs in, its session token builds a second client, and that client lists the
 * user's organizations across all pages. Standard output is captured for the check.
 */
package com.lorlerix.jsdk;

import com.lorlerix.jsdk.api.model.API2.request.login.MendLoginRequest;
import com.lorlerix.jsdk.api.model.API2.request.orgs.MendGetUserOrgsRequest;
import com.lorlerix.jsdk.api.model.API2.response.login.MendSessionDto;
import com.lorlerix.jsdk.api.model.API2.response.orgs.MendOrgDto;
import com.lorlerix.jsdk.api2.MendApi2;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Runs the README's example of the API client against the stand-in server.
 */
class ReadmeExampleTest {

    @Test
    void readmeExampleListsTheUsersOrganizations() throws Exception {
        String url = ApiServerStandIn.url();
        String email = "ann@example.com", password = "s3cret", userKey = "user-key-ann";
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush and UTF-8 make each println reach the buffer in the same charset it is decoded
        // with below.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            // --- README example ---
            MendApi2 anonymous = MendApi2.Builder.create().setBaseUrl(url).build();
            MendSessionDto session = anonymous.call(new MendLoginRequest(email, password, null, userKey)).getRetVal();
            MendApi2 api = MendApi2.Builder.create().setBaseUrl(url).setJwt(session.getJwtToken()).build();
            for (MendOrgDto org : api.callListFetchAllPages(new MendGetUserOrgsRequest()).getRetVal()) {
                System.out.println(org.getUuid() + " " + org.getName());
            }
            // --- end ---
        } finally {
            // Restored even when the example throws, so later tests print to the real console.
            System.setOut(stdout);
        }
        // Carriage returns are dropped so the expected text also holds where the line separator is
        // CRLF.
        assertEquals("org-acme Acme\norg-paging Paging Org\n", printed.toString(StandardCharsets.UTF_8).replace("\r", ""));
    }
}
