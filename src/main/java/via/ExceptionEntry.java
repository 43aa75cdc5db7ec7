/*
 * Mutable record of one exception-table entry: covered start and end, handler position and catch
 * type.
 */
package via;

final class ExceptionEntry {
    int startPc;
    int endPc;
    int handlerPc;
    short catchType;

    ExceptionEntry(int startPc, int endPc, int handlerPc, short catchType) {
        this.startPc = startPc;
        this.endPc = endPc;
        this.handlerPc = handlerPc;
        this.catchType = catchType;
    }
}
