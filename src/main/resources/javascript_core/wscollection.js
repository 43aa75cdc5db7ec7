// Model of a collection for the JavaScript analysis: whatever is put into a collection comes back
// out of it, and callbacks handed to it are called with its items.
class WSCollection {
    constructor(items) {
        this.items = items;
    }

    get(key) {
        return this.items;
    }

    set(key, value) {
        this.items = value;
        return this;
    }

    push(value) {
        this.items = value;
        return this.items;
    }

    pop() {
        return this.items;
    }

    forEach(callback) {
        callback(this.items);
    }

    map(callback) {
        return callback(this.items);
    }
}
