#!/usr/bin/env python3
# Builds the game's data pack from its plain-text description.
#
#   Command, from the project root:   python3 data/build.py
#
# It reads data/gamelib.txt, then data/match.txt (the match's resources), and writes src/main/resources/gamelib.0, the one archive slice the game
# reads (GameObject2.openResource). Big-endian throughout. The file is:
#   int 0 (slice size: a single slice), int total size,
#   int 47, then 47 int absolute offsets by file number (0 = absent; GameCanvas.readDirectory),
#   then the resource bodies (TileImage.step): bool false, int nDeps, nDeps cshort (skipped by the
#   reader), int nExports, int nLocals (objects read), the exports (Sprite.readObject).
# gamelib.txt explains the objects; each writer below mirrors the Java reader named beside it.
import os, re, struct

HERE = os.path.dirname(os.path.abspath(__file__))
SRC = [os.path.join(HERE, name) for name in ('gamelib.txt', 'match.txt')]
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources', 'gamelib.0')
FILES = 47

# TileImage.listDependencies by resource number: back-references count the export tables of these
# resources, in this order, before the resource's own objects.
DEPS = {1: [4], 3: [27], 9: [10, 11], 21: [27, 28, 5, 30, 8, 3, 9], 27: [7], 29: [28], 30: [28]}
for n in [12, 14, 15, 16, 17, 18, 19, 20, 23, 24, 25, 26]:
    DEPS[n] = [27, 28, 5, 29, 4, 3]


def cshort(v):
    # TileImage.readCompact: 7, 7 and 2 bits; bit 0 of each byte says another byte follows.
    v = (v + 0x8000) % 0x10000 - 0x8000
    if -64 <= v < 64:
        return bytes([v << 1 & 0xfe])
    if -8192 <= v < 8192:
        return bytes([(v & 0x7f) << 1 | 1, v >> 7 << 1 & 0xfe])
    return bytes([(v & 0x7f) << 1 | 1, (v >> 7 & 0x7f) << 1 | 1, v >> 14 << 1 & 0xfe])


def i32(v):
    return struct.pack('>I', v & 0xffffffff)


class Body:
    """Writes the exports of one resource; slots counts the new objects (the reader's locals)."""

    def __init__(self, toks, deps, nexports):
        self.toks, self.pos, self.deps, self.nexports = toks, 0, deps, nexports
        self.out, self.slots, self.labels = bytearray(), 0, {}

    def next(self):
        self.pos += 1
        return self.toks[self.pos - 1]

    def num(self):
        return int(self.next(), 0)

    def nums(self):  # [a b v*n ...]
        assert self.next() == '[', 'expected ['
        vals = []
        while (t := self.next()) != ']':
            v, _, n = t.partition('*')
            vals += [int(v, 0)] * int(n or 1)
        return vals

    def string(self):
        t = self.next()
        assert t[0] == '"', 'expected a "string"'
        s = re.sub(r'\\(.)', lambda m: '\n' if m.group(1) == 'n' else m.group(1), t[1:-1])
        return s.encode('iso-8859-1')

    def ref(self, name):  # back-reference index: dependency exports first, then own locals
        if ':' in name:
            res, i = (int(x) for x in name.split(':'))
            assert res in self.deps and i < self.nexports[res], 'bad reference @' + name
            return sum(self.nexports[d] for d in self.deps[:self.deps.index(res)]) + i
        assert name in self.labels, 'unknown or unfinished label @' + name
        return sum(self.nexports[d] for d in self.deps) + self.labels[name]

    def new(self, code, typed, fields):  # Sprite.readObject tag 0: [type byte], slot, fields
        self.out += cshort(0)
        if typed:
            self.out.append(code & 0xff)
        self.slots += 1
        fields()

    def obj(self, fixed=None):  # fixed: the type the reader passes with flag false
        t = self.next()
        if t == '(':
            self.obj(fixed)
            assert self.next() == ')', 'expected )'
        elif t == 'null':
            self.out += cshort(1)
        elif t[0] == '@':
            self.out += cshort(2 + self.ref(t[1:]))
        elif t.endswith(':'):
            slot = self.slots
            self.obj(fixed)
            assert self.slots > slot, 'a label needs a new object'
            self.labels[t[:-1]] = slot
        else:
            code, fields = (self.num(), w_object) if t == 'object' else TYPES[t]
            assert fixed in (None, code), '%s where type %d is read' % (t, fixed)
            self.new(code, fixed is None, lambda: fields(self))

    def box(self):  # TileImage.copyState: x, y, w, h, flag byte (bit 0 hides)
        self.out += b''.join(cshort(self.num()) for _ in range(4)) + bytes([self.num()])


def w_image(b):  # GameObject2.decodeTile kind 0, raw: flat w x h, 8 bits per pixel, 1 colour
    w, h, rgb = b.num(), b.num(), b.num()
    b.out += b'\1' + cshort(w) + cshort(h) + i32(8 << 7) + bytes(w * h)
    b.new(3, False, lambda: b.out.extend(cshort(1) + rgb.to_bytes(3, 'big') + bytes(4)))


def w_table(b, vals):  # type 10: cshort n, 8n cshort
    assert len(vals) % 8 == 0, 'a table holds 8 shorts per entry'
    b.out += cshort(len(vals) // 8) + b''.join(cshort(v) for v in vals)


def w_frames(b):  # decodeTile kind 3: frame table, then the image
    vals = b.nums()
    b.new(10, False, lambda: w_table(b, vals))
    b.obj()


def w_charmap(b):  # Sprite.readObject type 13 (+ GameCanvas.readFont)
    height, first, glyphs = b.num(), b.num(), b.nums()
    vals = [first, len(glyphs)] + glyphs
    b.new(10, False, lambda: w_table(b, vals + [0] * (-len(vals) % 8)))
    b.out += i32(3 + len(glyphs)) + cshort(height)


def w_font(b):  # GameCanvas.readFont
    b.obj(13)
    b.obj(9)
    b.out.append(b.num() & 0xff)


def braced(b):  # { OBJECT ... }: the objects written apart; returns their count and their bytes
    assert b.next() == '{', 'expected {'
    body, n = b.out, 0
    b.out = bytearray()
    while b.toks[b.pos] != '}':
        b.obj()
        n += 1
    b.pos += 1
    objs, b.out = b.out, body
    return n, objs


def w_list(b):  # Sprite.readFields tag 133
    b.out += i32(b.num()) + bytes([b.num()]) + i32(b.num())
    n, objs = braced(b)
    b.out += i32(n) + objs


def w_object(b):  # any type, field by field: object T { byte 1 bool 0 short 2 int 3 obj X fixed T X }
    assert b.next() == '{', 'expected {'
    while (t := b.next()) != '}':
        if t == 'obj':
            b.obj()
        elif t == 'fixed':
            b.obj(b.num())
        else:
            v = b.num()
            b.out += cshort(v) if t == 'short' else i32(v) if t == 'int' else bytes([v & 0xff])


def w_rect(b):  # Sprite.readFields tag 139: box, RGB565 colour
    b.box()
    b.out += cshort(b.num())


def w_picture(b):  # GameObject2.readHeader (tag 5): box, image, flag bits
    b.box()
    b.obj()
    b.out.append(b.num())


def w_label(b):  # Sprite.readFields tag 118: box, string, font, anchor, a short it skips, wrap
    b.box()
    b.obj(6)
    b.obj(21)
    b.out += bytes([b.num() & 0xff]) + cshort(0) + bytes([b.num()])


def w_header(b):  # MidletMain.readHeader (tags 109, 80, 47, 77): box, style byte, int n, n children
    b.box()
    b.out.append(b.num() & 0xff)
    n, objs = braced(b)
    b.out += i32(n) + objs


def w_button(b):  # Sprite.readFields tag 80: header, an object, active, checked, pressed, hotkey, command
    w_header(b)
    b.obj()
    b.out += bytes(b.num() & 0xff for _ in range(5))


def w_items(b):  # Sprite.initFrom (tags 47, 77): header, 2 arrows, view, 2 bool, int n, int cap, n items
    w_header(b)
    b.obj()
    b.obj()
    b.obj()
    b.out += bytes([b.num(), b.num()])
    cap = b.num()
    n, objs = braced(b)
    assert n <= cap, 'more items than the capacity'
    b.out += i32(n) + i32(cap) + objs


def w_menu(b):  # Sprite.readFields tag 47: as tag 77, then int selected, 2 bool
    w_items(b)
    b.out += i32(b.num()) + bytes([b.num(), b.num()])


def w_sound(b):  # MidletMain.readSound (type 12): int n, n bytes of the clip, the mime type (a string)
    # The clip: a silent WAV of MS milliseconds, RIFF/WAVE PCM 8000 Hz, 16 bit signed, mono
    # (16 bytes a millisecond, all zero), with the plain 44-byte header.
    n = b.num() * 16
    wav = (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 16000, 2, 16)
           + b'data' + struct.pack('<I', n) + bytes(n))
    b.out += i32(len(wav)) + wav
    b.obj(6)


def w_sprite(b):  # Sprite.readFields tag 103: GameObject2.readHeader, sheet, frame
    w_picture(b)
    b.obj()
    b.out += i32(b.num())


TYPES = {
    'string': (6, lambda b: b.out.extend(cshort(len(s := b.string()) + 1) + s + b'\0')),
    'integer': (20, lambda b: b.out.extend(i32(b.num()))),
    'ints': (11, lambda b: b.out.extend(i32(len(v := b.nums())) + b''.join(map(i32, v)))),
    'table': (10, lambda b: w_table(b, b.nums())),
    'image': (2, w_image),
    'frames': (9, w_frames),
    'charmap': (13, w_charmap),
    'font': (21, w_font),
    'rect': (5, w_rect),
    'picture': (1, w_picture),
    'label': (7, w_label),
    'sprite': (8, w_sprite),
    'list': (19, w_list),
    'box': (4, w_header),
    'button': (16, w_button),
    'menu': (17, w_menu),
    'scroller': (18, w_items),
    'sound': (12, w_sound),
}


def main():
    text = '\n'.join(open(name, encoding='iso-8859-1').read() for name in SRC if os.path.exists(name))
    toks = [t for t in re.findall(r'"(?:[^"\\]|\\.)*"|#[^\n]*|[()\[\]{}]|[^\s()\[\]{}"#]+', text) if t[0] != '#']
    sections, i = [], 0
    while i < len(toks):  # resource N [file F] [also F ...] deps (N ... | -) export ...
        assert toks[i] == 'resource', 'expected resource, got ' + toks[i]
        n, files, deps, i = int(toks[i + 1]), [], [], i + 2
        files.append(int(toks[i + 1]) if toks[i] == 'file' else n)
        i += 2 if toks[i] == 'file' else 0
        while toks[i] in ('also', 'deps'):
            word, i = toks[i], i + 1
            while i < len(toks) and (toks[i].isdigit() or toks[i] == '-'):
                (files if word == 'also' else deps).extend([] if toks[i] == '-' else [int(toks[i])])
                i += 1
        assert deps == DEPS.get(n, []), 'resource %d: deps must be %s (listDependencies)' % (n, DEPS.get(n, []))
        j = i
        while j < len(toks) and toks[j] != 'resource':
            j += 1
        sections.append((n, files, deps, toks[i:j]))
        i = j
    nexports = {n: body.count('export') for n, _, _, body in sections}
    offsets, blobs, pos = [0] * FILES, [], 8 + 4 + 4 * FILES
    for n, files, deps, body in sections:
        b = Body(body, deps, nexports)
        while b.pos < len(body):
            assert b.next() == 'export', 'resource %d: expected export' % n
            b.obj()
        blob = b'\0' + i32(len(deps)) + b''.join(cshort(d) for d in deps) + i32(nexports[n]) + i32(b.slots) + b.out
        for f in files:
            offsets[f] = pos
        blobs.append(blob)
        pos += len(blob)
    data = i32(0) + i32(pos) + i32(FILES) + b''.join(map(i32, offsets)) + b''.join(blobs)
    os.makedirs(os.path.dirname(OUT), exist_ok=True)
    open(OUT, 'wb').write(data)
    print('%s: %d bytes, resources %s' % (os.path.normpath(OUT), len(data), [s[0] for s in sections]))


main()
