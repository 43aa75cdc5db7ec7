"""The runtime model the AR engine analyzes Python code against. The parser writes list, tuple,
set and dict displays and comprehensions as WSCollection calls; unpacking an instance (for loops,
starred arguments, tuple targets) yields its items."""


class WSCollection:
    def __init__(self, *items):
        self.items = items

    def __getitem__(self, key):
        return self.items

    def __iter__(self):
        return self

    def __next__(self):
        return self.items

    def get(self, key, default=None):
        return self.items

    def pop(self, *args):
        return self.items

    def append(self, item):
        self.items = item

    def add(self, item):
        self.items = item

    def extend(self, items):
        self.items = items

    def insert(self, index, item):
        self.items = item

    def update(self, *others):
        self.items = others

    def setdefault(self, key, default=None):
        self.items = default
        return self.items

    def values(self):
        return self

    def keys(self):
        return self

    def copy(self):
        return self
