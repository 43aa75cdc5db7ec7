from vulnlib.api import run


def load(name):
    return run(name)
