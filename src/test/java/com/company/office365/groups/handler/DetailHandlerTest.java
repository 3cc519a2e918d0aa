/*
 * Checks DETAILED_INFO requests run through the host runner on posts seeded by OldPointsSeeder.
 * The seeder returns a map from labels such as "post Budget draft" to vids. The detail helper
 * wraps each vid in its own ExchangeExport, asserts exit code 0 and parses the text-format output
 * into a Status. The tests then compare that status's Olr messages field by field. Inline
 * attachments are expected with their bytes, others with an empty content, and an export that is
 * not a post cuts the answered list short.
 */
package com.company.office365.groups.handler;

import com.company.core.runner.OldPointsSeeder;
import com.company.office365.groups.TestSupport;
import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;
import com.nakivo.nbr.controller.backup.remote.protocol.BackupProtocol;
import com.nakivo.nbr.controller.remote.protocol.OlrProtocol;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DETAILED INFO through the host runner on posts of both blob formats: the message with body,
 * recipients and attachments, inline ones with their content.
 */
class DetailHandlerTest {

    /**
     * The savepoint id is fixed at "any" for every call, so the only thing that varies is the
     * vids. A malformed output surfaces as TextFormat.ParseException from the test method.
     */
    private static PrimaryProtocol.Status detail(String repository, String... vids) throws TextFormat.ParseException {
        PrimaryProtocol.Request.Builder request = PrimaryProtocol.Request.newBuilder()
                .setAction(PrimaryProtocol.Request.Action.DETAILED_INFO)
                .setEntryType("GROUP_MAILBOX")
                .setRepository(repository)
                .setSourceSavepoint(BackupProtocol.RecoveryPoint.newBuilder().setId("any"));
        // Adds one export per vid, in argument order; the answered messages are expected in that
        // same order.
        for (String vid : vids) {
            request.addExports(OlrProtocol.ExchangeExport.newBuilder().addObjects(vid));
        }
        // The null output path means the details come back in the printed status rather than in a
        // file.
        TestSupport.Run run = TestSupport.run(request.build(), null);
        assertEquals(0, run.exitCode(), run.output());
        return TextFormat.parse(run.output(), PrimaryProtocol.Status.class);
    }

    /**
     * Flattens each recipient to a "type address" string so that a whole recipient list compares
     * in one assertEquals.
     */
    private static List<String> recipients(OlrProtocol.ExchangeMessage message) {
        return message.getRecipientsList().stream().map(r -> r.getType() + " " + r.getAddress()).toList();
    }

    @Test
    void detailsPostsOfBothFormats() throws TextFormat.ParseException {
        String repository = TestSupport.newRepository();
        Map<String, String> made = OldPointsSeeder.seed(TestSupport.session(repository));
        // The seeder's 64-byte binary is the expected content of both inline images below.
        ByteString image = ByteString.copyFrom(OldPointsSeeder.binary(64));

        // Both posts are answered in one request, in the order of the exports.
        List<OlrProtocol.ExchangeMessage> messages = detail(repository, made.get("post Welcome to Falcon"),
                made.get("post Budget draft")).getOlr().getExchangeMessagesList();
        assertEquals(2, messages.size());
        OlrProtocol.ExchangeMessage welcome = messages.get(0);
        assertEquals("<p>Welcome to Falcon: see the group.</p>", welcome.getHtml());
        // The expected order follows the stored recipients: the same address appears twice, once
        // under each of two types.
        assertEquals(List.of("S adele@example.com", "F adele@example.com"), recipients(welcome));
        OlrProtocol.ExchangeAttachment logo = welcome.getAttachments(0);
        assertEquals(List.of(made.get("attachment logo.png"), "logo.png", "image/png", "logo@falcon"),
                List.of(logo.getId(), logo.getName(), logo.getContentType(), logo.getContentId()));
        assertEquals(image, logo.getContent());
        // The second attachment of the welcome post is expected with its size, 83893, but with
        // empty content, unlike the inline logo before it.
        assertEquals(83893, welcome.getAttachments(1).getSize());
        assertTrue(welcome.getAttachments(1).getContent().isEmpty());

        OlrProtocol.ExchangeMessage budget = messages.get(1);
        assertEquals(List.of("S adele@example.com", "F adele@example.com", "C megan@example.com",
                "T falcon@example.com"), recipients(budget));
        assertEquals("chart@falcon", budget.getAttachments(0).getContentId());
        assertEquals(image, budget.getAttachments(0).getContent());
        // budget.csv is matched by id only and comes back without content, like the other
        // non-inline attachment.
        assertEquals(made.get("attachment budget.csv"), budget.getAttachments(1).getId());
        assertTrue(budget.getAttachments(1).getContent().isEmpty());
    }

    @Test
    void exportThatIsNoPostEndsTheLoop() throws TextFormat.ParseException {
        String repository = TestSupport.newRepository();
        Map<String, String> made = OldPointsSeeder.seed(TestSupport.session(repository));

        // The post before the other export is answered; the one after it is left to the outlook
        // handler with the rest.
        List<OlrProtocol.ExchangeMessage> messages = detail(repository, made.get("post Budget draft"),
                "OutlookMessages:x", made.get("post Welcome to Falcon")).getOlr().getExchangeMessagesList();
        // Exactly one message comes back: the loop stopped at "OutlookMessages:x", so the welcome
        // post listed after it is absent.
        assertEquals(List.of(made.get("post Budget draft")),
                messages.stream().map(OlrProtocol.ExchangeMessage::getId).toList());
    }
}
