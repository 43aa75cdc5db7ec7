/*
 * Collects coded messages in memory and appends timestamped text lines to a log file in a
 * temporary directory, with per-name data files in its data subfolder. Every text-writing path
 * ends in log(String), which does nothing until setShouldWriteToFile(true) is called; once
 * enabled, it stamps the line and appends it under a lock to the file chosen by getFilename. Coded
 * message and error calls first check the shared messages list for an equal entry, so each
 * distinct message is written and recorded once. Gson turns object payloads into JSON, optionally
 * through an exclusion strategy, either inline in a log line or into their own data file.
 */
package lorlerix.analysis.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.exception.ExceptionUtils;

import via.TempDirectory;
import via.CodedMessage;

/**
 * Handles logging for EUA
 */
public enum ViaLogger {
    /**
     * The single enum constant makes this a process-wide singleton, so the directory, current log
     * name, flags and message list are shared by all callers.
     */
    INSTANCE;

    public static final String BENCHMARK_DEBUG_FILENAME = "performance_debug_info.txt";
    public static final String DATA = "data";
    private final SimpleDateFormat logNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
    private final SimpleDateFormat messagesDateFormat = new SimpleDateFormat("hh:mm:ss");
    /**
     * Shared record of coded messages, used for duplicate checks and returned as-is by
     * getMessages; nothing in this class clears it.
     */
    private final List<CodedMessage> messages = Collections.synchronizedList(new LinkedList<>());
    /**
     * 20 * 1024 * 1024 bytes, i.e. 20 MiB; once the current log is larger than this, getFilename
     * starts a new file.
     */
    private static final int FILE_SIZE_IN_BYTES = 20971520;
    private static final String EOL = "\n";
    /**
     * Set by the coded error method the first time a given error is recorded; nothing here resets
     * it.
     */
    private boolean hasErrors;
    /**
     * setNewTempPath replaces this, but logName stays the same, so later writes go to a file of
     * the same name in the new directory.
     */
    private Path euaLogsDirectory = getNewTempPath();
    private String logName = getNewLogName();
    /**
     * False by default, so every file write is skipped until setShouldWriteToFile(true) is called.
     */
    private boolean shouldWriteToFile;

    private static Path getNewTempPath() {
        TempDirectory tempDirectory = new TempDirectory();
        return tempDirectory.createTempDirectory();
    }

    public static ViaLogger getInstance() {
        return INSTANCE;
    }

    public void setNewTempPath() {
        this.euaLogsDirectory = getNewTempPath();
    }

    public List<CodedMessage> getMessages() {
        return messages;
    }

    public void setShouldWriteToFile(boolean shouldWriteToFile) {
        this.shouldWriteToFile = shouldWriteToFile;
    }

    public Path getEUALogsDirectory() {
        return euaLogsDirectory;
    }

    //region file Management
    public Path getFilename() {
        // Size is read on every call; a file that does not exist yet has length 0, so the first
        // write keeps the current name.
        final Path path = Paths.get(getEUALogsDirectory().toString(), logName);
        // Rolls over only when strictly larger than the limit; the new name follows the
        // log_yyyyMMdd_HHmmss.txt pattern for the current second.
        if (path.toFile().length() > FILE_SIZE_IN_BYTES) {
            logName = getNewLogName();
            return Paths.get(getEUALogsDirectory().toString(), logName);
        }
        return path;
    }

    public void log(String message) {
        if (shouldWriteToFile) {
            CodedMessage internalMessage = new CodedMessage(message);
            // Each line becomes the hh:mm:ss time, a space, then the CodedMessage's toString.
            String fullMessage = String.format("%s %s", getCurrentTimePrefix(), internalMessage.toString());
            writeToFile(fullMessage, getFilename().toAbsolutePath().toString());
        }
    }

    public void log(String message, String messageName) {
        if (shouldWriteToFile) {
            try {
                // Resolves data/<messageName> beside the current main log and creates the file and
                // its directories, so APPEND below does not fail for a missing file.
                Path dataLogFile = getDataLogfile(messageName);
                try (final BufferedWriter writer = Files.newBufferedWriter(dataLogFile, StandardCharsets.UTF_8, StandardOpenOption.APPEND)) {
                    writer.write(message);
                    // Adds a newline only when the caller did not end the message with one, so
                    // each entry ends with a single newline.
                    if (!message.endsWith(EOL)) {
                        writer.write(EOL);
                    }
                }
            } catch (IOException e) {
                // Reported to the main log, which goes through the same shouldWriteToFile guard.
                error("Failed logging message to dedicated logfile", e);
            }
        }
    }

    public void log(MessageCode messageCode, String messageToDisplay, String messageToLog) {
        final CodedMessage codedMessage = new CodedMessage(messageToLog, messageCode, messageToDisplay);
        // Equality is decided by CodedMessage.equals; the message is recorded in the list even
        // when file writing is off, because only log guards the write.
        if (!messages.contains(codedMessage)) {
            log(codedMessage.toString());
            messages.add(codedMessage);
        }
    }

    public <T> void logToFile(T serializationObject, String objectName) {
        // A null strategy means plain Gson with no exclusions, see getGson.
        logToFile(serializationObject, objectName, null);
    }

    public <T> void logToFile(T serializationObject, String objectName, ExclusionStrategy exclusionStrategy) {
        try {
            writeComplexObject(serializationObject, exclusionStrategy, getDataLogfile(objectName));
        } catch (IOException e) {
            log(String.format("failed logging to file %s. Exception message: %s", objectName, e.getMessage()));
        }
    }

    private <T> void writeComplexObject(T serializationObject, ExclusionStrategy exclusionStrategy, Path path) throws IOException {
        Gson gson = getGson(exclusionStrategy);
        // Files.newBufferedWriter with no options truncates, so each call replaces the earlier
        // content of this data file instead of appending.
        try (JsonWriter jsonWriter = new JsonWriter(Files.newBufferedWriter(path, StandardCharsets.UTF_8))) {
            jsonWriter.setIndent("  ");
            // Serializes with the runtime class, so fields declared in subclasses of T are
            // included.
            gson.toJson(serializationObject, serializationObject.getClass(), jsonWriter);
        }
    }

    public void debug(MessageCode errorCode, String successTextReply, String errorCodeMessage) {
        // The three parts are joined with no separator and written as a debug line; unlike the
        // coded error, nothing is added to messages.
        String logMessage = errorCode.toString() + successTextReply + errorCodeMessage;
        debug(logMessage);
    }

    public void error(MessageCode messageCode, String messageToDisplay, String logMessage) {
        CodedMessage codedMessage = new CodedMessage(logMessage, messageCode, messageToDisplay);
        // Only the first occurrence is written, recorded and sets hasErrors; duplicates are
        // ignored entirely.
        if (!messages.contains(codedMessage)) {
            log(codedMessage.toString());
            messages.add(codedMessage);
            hasErrors = true;
        }
    }

    public void error(MessageCode messageCode, Object messageToDisplay, Object messageToLog) {
        // Both objects must be non-null, since toString is called on them directly.
        error(messageCode, messageToDisplay.toString(), messageToLog.toString());
    }

    public boolean hasErrors() {
        return hasErrors;
    }

    public void debug(String logMessage) {
        writeLogs("debug -> ", logMessage);
    }

    public void error(String logMessage) {
        writeLogs("error -> ", logMessage);
    }

    public void error(String logMessage, Exception e) {
        // The resulting entry spans several lines: the message, then the tab-indented exception
        // message and full stack trace.
        error(logMessage + getExceptionLogString(e));
    }

    private String getExceptionLogString(Exception e) {
        return new StringBuilder("\n\t")
                .append("Exception message: ").append(e.getLocalizedMessage())
                .append("\n\t")
                .append("Stacktrace: ").append(ExceptionUtils.getStackTrace(e))
                .toString();
    }

    public void warn(String logMessage) {
        writeLogs("warn -> ", logMessage);
    }

    public void warn(String logMessage, Exception e) {
        warn(logMessage + getExceptionLogString(e));
    }

    /**
     * logging methods are very i/o heavy and under certain conditions with large objects, can cause an
     * out of memory error when serializing. therefore they are in try catch clauses. if the method is called at a critical
     * point and should not live beyond a certain period of time, the the operation is ran on it's own thread
     * and given a minute to complete
     */
    public void safeLogInfo(String logMessage, Object payloadObject) {
        try {
            // Serialization runs on a worker thread, so a slow or huge payload blocks the caller
            // for at most one minute.
            runWithTimeout(() -> serializeAndWrite(logMessage, payloadObject));
        } catch (OutOfMemoryError | InterruptedException | ExecutionException | TimeoutException e) {
            // Failures thrown inside the worker arrive as ExecutionException, so that is the class
            // name written here.
            log(logMessage + " : Caught " + e.getClass().getSimpleName() + " in json serialization: " + e.getMessage());
        }
    }

    /**
     * serializes the object with a custom GSON exclusion strategy, e.g. to skip unimportant fields or to
     * serialize objects that were not originally intended to be serialized. any failure during serialization
     * is caught and logged instead
     */
    public void safeLogInfo(Object objectToLog, String logMessage, ExclusionStrategy customExclusionStrategy) {
        try {
            // Runs on the calling thread with no timeout; catching Throwable also covers errors
            // such as OutOfMemoryError.
            log(String.format("%s %s", logMessage, gsonify(objectToLog, customExclusionStrategy)));
        } catch (Throwable e) {
            log(logMessage + " : Caught throwable in json serialization: " + e.getMessage());
        }
    }

    private String getNewLogName() {
        return new StringBuilder()
                .append("log_")
                .append(logNameFormat.format(new Date()))
                .append(".txt")
                .toString();
    }

    private String gsonify(Object objectToLog, ExclusionStrategy customExclusionStrategy) {
        return new GsonBuilder()
                .addSerializationExclusionStrategy(customExclusionStrategy)
                .create()
                .toJson(objectToLog);
    }

    private Gson getGson(ExclusionStrategy exclusionStrategy) {
        // A null strategy skips the builder and uses a default Gson instance.
        if (exclusionStrategy != null) {
            return new GsonBuilder().addSerializationExclusionStrategy(exclusionStrategy).create();
        } else {
            return new Gson();
        }
    }

    private Path getDataLogfile(String objectName) throws IOException {
        final Path absoluteEuaLogPath = getFilename().toAbsolutePath();
        // The data folder sits in the same directory as the current main log, i.e.
        // euaLogsDirectory/data/<objectName>; the getFilename call above can itself trigger a
        // rollover.
        final Path dataLogPath = Paths.get(absoluteEuaLogPath.getParent().toString(), DATA, objectName);
        final File file = dataLogPath.toFile();
        createFileIfNotExists(file);
        return dataLogPath;
    }

    private void writeToFile(String messageToLog, String filePath) {
        File file;
        try {
            file = new File(filePath);
            createFileIfNotExists(file);
            // Locks on the singleton, so appends from different threads do not interleave within
            // one line.
            synchronized (this) {
                // A new append-mode stream is opened per call, so nothing stays open between log
                // calls; OutputStreamWriter uses the platform default charset.
                try (FileOutputStream fos = new FileOutputStream(file, true);
                     OutputStreamWriter writer = new OutputStreamWriter(fos);
                     BufferedWriter writerBuf = new BufferedWriter(writer)) {
                    writerBuf.write(messageToLog);
                    writerBuf.newLine();
                }
            }
        } catch (IOException e) {
            // if failed to create the file, let the methods continue their run
        }
    }

    private void createFileIfNotExists(File file) throws IOException {
        if (!file.exists()) {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                // The result of mkdirs is not checked; if it fails, createNewFile below throws
                // IOException to the caller.
                file.getParentFile().mkdirs();
            }
            // Returns false without error if the file was created in the meantime.
            file.createNewFile();
        }
    }

    private void writeLogs(String messageType, String messageToDisplay) {
        log(messageType + messageToDisplay);
    }

    /**
     * executes an action given a timeout, cancelling it if it times out
     *
     * @param action the action to run in a secondary thread
     */
    private void runWithTimeout(Runnable action) throws InterruptedException, TimeoutException, ExecutionException {
        // A new pool is built on every call and shut down in finally, so its threads do not
        // outlive the call.
        ExecutorService executorService = Executors.newCachedThreadPool();
        try {
            Future<?> future = executorService.submit(action);
            try {
                // Blocks for up to one minute; an exception thrown by the action comes out as
                // ExecutionException.
                future.get(1, TimeUnit.MINUTES);
            } catch (TimeoutException e) {
                // Interrupts the worker; serialization may not react to the interrupt, and
                // shutdownNow below interrupts it again.
                future.cancel(true);
                throw e;
            }
        } finally {
            executorService.shutdownNow();
        }
    }

    private void serializeAndWrite(String logMessage, Object objectToLog) {
        // Message and JSON are concatenated with no separator, so callers supply their own
        // trailing space or colon.
        log(logMessage + new Gson().toJson(objectToLog));
    }

    private String getCurrentTimePrefix() {
        return messagesDateFormat.format(new Date());
    }

    //endregion
}
