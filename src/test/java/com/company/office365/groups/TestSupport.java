package com.company.office365.groups;

import com.company.core.HostConfiguration;
import com.company.core.dao.model.PointRow;
import com.company.core.dao.model.data.BackupType;
import com.company.core.runner.HostRunner;
import com.company.m365.M365StandIn;
import com.company.office365.groups.data.GroupsSessionFactory;
import com.company.office365.groups.entry.EntryGroups;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Shared test setup: the host's Spring context, a fresh repository folder per test, sessions made
 * by the entry as the host makes them, points, and requests run through the host runner.
 */
public final class TestSupport {

    /**
     * Static, so every test class in the JVM shares one context; nothing here closes it.
     */
    private static AnnotationConfigApplicationContext context;

    private TestSupport() {
    }

    /**
     * Builds the context once per test run, as the host runner does.
     */
    public static synchronized void startContext() {
        // The method is synchronized and checks for null, so concurrent callers build the context
        // only once.
        if (Objects.isNull(context)) {
            context = new AnnotationConfigApplicationContext(GroupsConfiguration.class, HostConfiguration.class);
        }
    }

    /**
     * A new empty repository folder under target/.
     */
    public static String newRepository() {
        try {
            // createTempDirectory needs its parent to exist, so target/ is made first; the call
            // does nothing when the folder is already there.
            Files.createDirectories(Path.of("target"));
            // The random suffix gives each call its own folder, and the absolute path stays valid
            // wherever later code resolves it.
            return Files.createTempDirectory(Path.of("target"), "repository-").toAbsolutePath().toString();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * The session the entry creates for the request.
     */
    public static GroupsSessionFactory<?, ?> session(PrimaryProtocol.Request request) {
        startContext();
        // The second argument of createSessionFactory is passed as null.
        return new EntryGroups().createSessionFactory(request, null);
    }

    /**
     * A session on the given repository for a request with nothing else set.
     */
    public static GroupsSessionFactory<?, ?> session(String repository) {
        return session(PrimaryProtocol.Request.newBuilder()
                .setEntryType("GROUP_MAILBOX")
                .setRepository(repository)
                .build());
    }

    /**
     * Saves a point made by the given build: FULL without a parent, INCREMENTAL on the parent.
     */
    public static PointRow savePoint(GroupsSessionFactory<?, ?> sessionFactory, PointRow parent, String version) {
        PointRow point = new PointRow();
        // The id is generated through the session factory before the row is saved.
        point.generateId(sessionFactory);
        point.setObjectId("group");
        point.setVersion(version);
        // For example, savePoint(f, null, v) gives a FULL point with a null parent, and
        // savePoint(f, first, v) gives an INCREMENTAL one whose parent id is first's id.
        point.setType(Objects.isNull(parent) ? BackupType.FULL : BackupType.INCREMENTAL);
        point.setParentId(Objects.isNull(parent) ? null : parent.getId());
        sessionFactory.getDaoFactory().getPointDao().save(point);
        return point;
    }

    /**
     * Starts the Microsoft 365 stand-in on a free port with the example tenant and points the Graph
     * and EWS settings at it.
     */
    public static M365StandIn startStandIn() throws IOException {
        // The relative path is resolved against the working directory of the test run.
        return startStandIn(Path.of("stubs/examples/tenant.json"));
    }

    /**
     * The same with the given tenant file.
     */
    public static M365StandIn startStandIn(Path tenantFile) throws IOException {
        M365StandIn standIn = M365StandIn.start(0, tenantFile);
        System.setProperty("graph.url", standIn.getUrl());
        System.setProperty("ews.url", standIn.getUrl() + "/EWS/Exchange.asmx");
        return standIn;
    }

    /**
     * Stops the stand-in and clears the settings that tests set.
     */
    public static void stopStandIn() {
        M365StandIn.stop();
        System.clearProperty("graph.url");
        System.clearProperty("ews.url");
        // This class never sets oauth.permissions but clears it too, so a test that sets it leaves
        // nothing behind.
        System.clearProperty("oauth.permissions");
    }

    /**
     * Result of one request run through the host runner: its exit code and printed status.
     */
    public record Run(int exitCode, String output) {
    }

    /**
     * Runs the request through the host runner in this context.
     */
    public static Run run(PrimaryProtocol.Request request, String outFile) {
        startContext();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream printer = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            // The printer writes into the buffer with autoflush and UTF-8, and the buffer is read
            // with the same charset after run returns.
            int exitCode = HostRunner.run(request, outFile, printer);
            return new Run(exitCode, bytes.toString(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
