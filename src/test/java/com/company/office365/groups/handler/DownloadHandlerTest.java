/*
 * Drives DOWNLOAD requests through the host runner for attachment vids from OldPointsSeeder. Each
 * download is written to download.bin inside the repository, and its bytes are compared with the
 * seeder's text generator. The download helper puts one vid in one export and passes the output
 * path to TestSupport.run; the printed status reports how many blocks were streamed. One test
 * covers the old serialized format, a raw old blob, the new content blob and a vid of another
 * table. The other test covers the refusals, each with exit code 1 and an error text.
 */
package com.company.office365.groups.handler;

import com.company.core.runner.OldPointsSeeder;
import com.company.office365.groups.TestSupport;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DOWNLOAD through the host runner of post attachments of both blob formats, and its refusals.
 */
class DownloadHandlerTest {

    /**
     * The same output path is reused across calls. The assertions read the whole file after every
     * run, so each download is expected to replace the file's content.
     */
    private static TestSupport.Run download(String repository, String vid, Path out) {
        return TestSupport.run(PrimaryProtocol.Request.newBuilder()
                .setAction(PrimaryProtocol.Request.Action.DOWNLOAD)
                .setEntryType("GROUP_MAILBOX")
                .setRepository(repository)
                .setSourceSavepoint(BackupProtocol.RecoveryPoint.newBuilder().setId("any"))
                .addExports(OlrProtocol.ExchangeExport.newBuilder().addObjects(vid))
                .build(), out.toString());
    }

    @Test
    void streamsAttachmentsOfBothFormatsInBlocks() throws IOException {
        String repository = TestSupport.newRepository();
        Map<String, String> made = OldPointsSeeder.seed(TestSupport.session(repository));
        Path out = Path.of(repository, "download.bin");

        // Old format: the serialized attachment's Base64 content, decoded.
        TestSupport.Run agenda = download(repository, made.get("attachment agenda.txt"), out);
        assertEquals(0, agenda.exitCode(), agenda.output());
        // Two blocks are expected for the decoded agenda text and three for the larger budget.csv
        // below.
        assertTrue(agenda.output().contains("blocks: 2"), agenda.output());
        assertArrayEquals(OldPointsSeeder.text("Agenda item", 5000), Files.readAllBytes(out));

        // Old format, a blob that holds no serialized attachment: its raw bytes.
        assertEquals(0, download(repository, made.get("attachment minutes.txt"), out).exitCode());
        assertArrayEquals(OldPointsSeeder.text("Minute", 40), Files.readAllBytes(out));

        // New format: the content blob.
        TestSupport.Run budget = download(repository, made.get("attachment budget.csv"), out);
        assertTrue(budget.output().contains("blocks: 3"), budget.output());
        assertArrayEquals(OldPointsSeeder.text("line;amount", 9000), Files.readAllBytes(out));

        // Another kind of vid is left to the outlook handler, which streams nothing here.
        TestSupport.Run other = download(repository, "OutlookMessages:x", out);
        assertEquals(0, other.exitCode(), other.output());
        assertTrue(other.output().contains("blocks: 0"), other.output());
    }

    @Test
    void refusesReferenceAndItemAttachmentsAndPostsWithoutPoint() {
        String repository = TestSupport.newRepository();
        GroupsSessionFactory<?, ?> sessionFactory = TestSupport.session(repository);
        Map<String, String> made = OldPointsSeeder.seed(sessionFactory);
        Path out = Path.of(repository, "download.bin");

        // Both the forwarded item and the folder reference are refused with the same
        // reference-attachment message.
        for (String name : new String[] {"Forwarded mail", "Plans folder"}) {
            String vid = made.get("attachment " + name);
            TestSupport.Run run = download(repository, vid, out);
            assertEquals(1, run.exitCode(), run.output());
            assertTrue(run.output().contains("error_id: \"NOT_SUPPORTED\""), run.output());
            // Text format escapes the apostrophe and the quote, hence the backslashes. The id
            // quoted in the message is the part of the vid after the colon.
            assertTrue(run.output().contains("Can\\'t download reference attachment \\\"" + vid.split(":")[1]),
                    run.output());
        }

        String oldPoint = made.get("old point");
        // Removing the point that owns agenda.txt makes the same download fail with the
        // missing-point message instead of streaming.
        sessionFactory.getDaoFactory().getPointDao().delete(oldPoint);
        TestSupport.Run gone = download(repository, made.get("attachment agenda.txt"), out);
        assertEquals(1, gone.exitCode(), gone.output());
        assertTrue(gone.output().contains("RecoveryPoint not received for download process \\\"" + oldPoint),
                gone.output());
    }
}
