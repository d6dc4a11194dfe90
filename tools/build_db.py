#!/usr/bin/env python3
"""Builds SQLite databases from SQL text: build_db.py OUT_DIR SQL... writes OUT_DIR/<name>.db for each <name>.sql."""
import os
import sqlite3
import sys


def build(out_dir, sql_path):
    name = os.path.splitext(os.path.basename(sql_path))[0]
    db_path = os.path.join(out_dir, name + ".db")
    if os.path.exists(db_path):
        os.remove(db_path)
    with open(sql_path, encoding="utf-8") as f:
        script = f.read()
    con = sqlite3.connect(db_path)
    try:
        con.executescript(script)
        con.commit()
    except Exception:
        con.close()
        os.remove(db_path)
        raise
    con.close()


def main(argv):
    if len(argv) < 3:
        sys.exit("usage: build_db.py OUT_DIR SQL...")
    os.makedirs(argv[1], exist_ok=True)
    for sql_path in argv[2:]:
        build(argv[1], sql_path)


if __name__ == "__main__":
    main(sys.argv)
