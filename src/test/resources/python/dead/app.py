from vulnlib.core import quote


def main():
    print(quote("ls"))
