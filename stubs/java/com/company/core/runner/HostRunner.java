// Stand-in for the host's start: runs one request from a text-format file through the plug-in entry and prints the final status.
package com.company.core.runner;

import com.company.core.HostConfiguration;
import com.company.core.data.SessionFactory;
import com.company.core.entry.AbstractEntry;
import com.company.core.entry.EntryService;
import com.company.core.handler.Handler;
import com.company.m365.M365StandIn;
import com.company.office365.groups.GroupsConfiguration;
import com.company.product.exception.CommonException;
import com.company.util.resources.SharedResourcesProducer;
import com.google.protobuf.TextFormat;
import com.nakivo.nbr.controller.remote.protocol.PrimaryProtocol;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * {@code HostRunner REQUEST_FILE [--out FILE]}: reads one request in protobuf text format, runs the
 * handler its action names and prints the final status in text format to standard output. A
 * download writes its blocks to {@code --out} (or the request's download file) and prints their
 * count and total size. A failed handler's message and error id go into the status, and the exit
 * code is 1. With the setting {@code m365.start=true} the Microsoft 365 stand-in runs in-process
 * for the request, with the tenant loaded afresh from the tenant file.
 */
public final class HostRunner {

    private HostRunner() {
    }

    public static void main(String[] args) throws Exception {
        String requestFile = null;
        String outFile = null;
        for (int i = 0; i < args.length; i++) {
            if (Objects.equals("--out", args[i]) && i + 1 < args.length) {
                outFile = args[++i];
            } else {
                requestFile = args[i];
            }
        }
        if (Objects.isNull(requestFile)) {
            System.err.println("Usage: HostRunner REQUEST_FILE [--out FILE]");
            System.exit(2);
        }
        PrimaryProtocol.Request.Builder builder = PrimaryProtocol.Request.newBuilder();
        TextFormat.merge(Files.readString(Path.of(requestFile), StandardCharsets.UTF_8), builder);
        PrimaryProtocol.Request request = builder.build();
        if (Objects.isNull(outFile) && !request.getDownloadFile().isEmpty()) {
            outFile = request.getDownloadFile();
        }
        int exitCode;
        try (AnnotationConfigApplicationContext context =
                     new AnnotationConfigApplicationContext(GroupsConfiguration.class, HostConfiguration.class)) {
            if (context.getEnvironment().getProperty("m365.start", Boolean.class, false)) {
                M365StandIn.startFromSettings();
            }
            try {
                exitCode = run(request, outFile, System.out);
            } finally {
                M365StandIn.stop();
            }
        }
        System.exit(exitCode);
    }

    /**
     * Runs the request in the started context and prints its final status to {@code printer}.
     * Returns the exit code: 0, or 1 for a failed handler.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int run(PrimaryProtocol.Request request, String outFile, PrintStream printer) throws IOException {
        AbstractEntry entry = findEntry(request.getEntryType());
        SharedResourcesProducer<PrimaryProtocol.Status> resources = new SharedResourcesProducer<>() { };
        SessionFactory<?, ?> sessionFactory = entry.createSessionFactory(request, resources);
        boolean download = request.getAction() == PrimaryProtocol.Request.Action.DOWNLOAD;
        AtomicLong blocks = new AtomicLong();
        AtomicLong bytes = new AtomicLong();
        int exitCode = 0;
        try (OutputStream out = download && Objects.nonNull(outFile) ? new FileOutputStream(outFile) : OutputStream.nullOutputStream()) {
            sessionFactory.setResponseListener(status -> {
                if (!status.getBlock().isEmpty()) {
                    try {
                        status.getBlock().writeTo(out);
                    } catch (IOException ex) {
                        throw new UncheckedIOException(ex);
                    }
                    blocks.incrementAndGet();
                    bytes.addAndGet(status.getBlock().size());
                }
            });
            try {
                Handler handler = entry.getHandler(request.getAction());
                Handler.handle(handler, sessionFactory);
            } catch (CommonException ex) {
                exitCode = fail(sessionFactory, ex, Objects.toString(ex.getId(), ""));
            } catch (RuntimeException ex) {
                exitCode = fail(sessionFactory, ex, "");
            }
        }
        printer.print(TextFormat.printer().printToString(sessionFactory.progress()));
        if (download) {
            printer.printf("blocks: %d%nbytes: %d%n", blocks.get(), bytes.get());
        }
        return exitCode;
    }

    private static int fail(SessionFactory<?, ?> sessionFactory, RuntimeException ex, String errorId) {
        sessionFactory.error("Request failed: {}", String.valueOf(ex));
        if (!(ex instanceof CommonException)) {
            ex.printStackTrace();
        }
        sessionFactory.getStatus().setCode(1).setMessage(Objects.toString(ex.getMessage(), ex.toString())).setErrorId(errorId);
        return 1;
    }

    /**
     * The entry class whose {@link EntryService} type is named {@code entryType}.
     */
    private static AbstractEntry<?> findEntry(String entryType) {
        ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AnnotationTypeFilter(EntryService.class));
        for (BeanDefinition definition : scanner.findCandidateComponents("com.company")) {
            try {
                Class<?> entryClass = Class.forName(definition.getBeanClassName());
                if (Objects.equals(entryClass.getAnnotation(EntryService.class).value().name(), entryType)) {
                    return (AbstractEntry<?>) entryClass.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException ex) {
                throw CommonException.build(ex);
            }
        }
        throw CommonException.build("No entry serves the type \"%s\"", entryType);
    }
}
