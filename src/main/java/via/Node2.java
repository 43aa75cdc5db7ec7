/*
 * Mutable node tagged by a byte type, linked through next, left and right, with position and flag
 * fields left at defaults until assigned.
 */
package via;

final class Node2 {

    byte type;
    Node2 next;
    Node2 left;
    Node2 right;
    int level;
    int priority;
    int order;
    int start;
    boolean leaf;
    int end;
    int row;
    int column;
    int offset;
    boolean marked;
    char symbol;
    int position;
    int mark;

    Node2(byte type) {

        this.type = type;
    }
}
