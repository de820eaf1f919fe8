#!/usr/bin/env python3
# Writes the blank placeholder art and silent sounds into src/main/resources/x/: every sprite frame
# is a plain box of one flat colour (an outline where it is drawn over others), in the format that
# game.Sprite reads; the PNGs are flat colour, the MIDI files hold no notes.
import os, re, struct, zlib

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'resources', 'x')
COLOURS = [0xE44, 0x4B4, 0x44E, 0xEC2, 0xC4C, 0x2CC, 0xE82, 0x888, 0x8E4, 0x48E, 0xE48, 0x642,
           0xAAF, 0xFAA, 0x2A6, 0x62A]


def box(w, h, colour, x=0, y=0, line=0):
    """One frame drawn with its top-left at (x, y) from the anchor point: a box of one cell, or an
    outline of four bars that leaves the middle clear."""
    if line == 0:
        return [((w, h, colour), x, y)]
    bar, side = (w, line, colour), (line, h - 2 * line, colour)
    return [(bar, x, y), (side, x, y + line), (side, x + w - line, y + line), (bar, x, y + h - line)]


def centred(w, h, colour, line=0):
    return box(w, h, colour, -w // 2, -h // 2, line)


def counts(lists):
    """The number of lists, then the running total of their lengths after each."""
    data, total = struct.pack('>h', len(lists)), 0
    for entries in lists:
        total += len(entries)
        data += struct.pack('>h', total)
    return data


def sprite(name, frames, rows=(None,), sequences=None):
    """frames: lists of (cell, x, y); rows: palette rows, each a map of colour to another or None."""
    cells, tiles = [], []
    for frame in frames:
        refs = []
        for cell, x, y in frame:
            if cell not in cells:
                cells.append(cell)
            refs.append((cells.index(cell), x, y))
        tiles.append(refs)
    palette = sorted({c[2] for c in cells})
    depth = max(d for d in range(1, 8) if len(palette) <= 1 << (8 - d))
    data = bytearray(b'\0\0\0\0') + struct.pack('>h', len(cells))
    for w, h, _ in cells:
        data += bytes([(w >> 8) << 4 | h >> 8, w & 255, h & 255])
    data += bytes([len(rows), len(palette), depth])
    for row in rows:
        for c in palette:
            c = row.get(c, c) if row else c
            data += struct.pack('>H', 0xF000 | c)
    runs, starts = bytearray(), []
    for w, h, colour in cells:
        starts.append(len(runs))
        left = w * h
        while left > 0:
            n = min(left, 1 << depth)
            runs.append((n - 1) << (8 - depth) | palette.index(colour))
            left -= n
    data += struct.pack('>i', len(runs)) + b''.join(struct.pack('>i', s) for s in starts) + runs
    data += counts(tiles)
    for refs in tiles:
        for i, x, y in refs:
            x, y = x & 0x3FF, y & 0x3FF
            data += bytes([(i >> 8) << 7 | (x >> 8) << 5 | (y >> 8) << 3, i & 255, x & 255, y & 255])
    sequences = sequences or [[(i, 10)] for i in range(len(tiles))]
    data += counts(sequences)
    for entries in sequences:
        for frame, duration in entries:
            data += bytes([frame, duration])
    open(os.path.join(OUT, name), 'wb').write(data)


def png(name, w, h, rgb):
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body))
    raw = (b'\0' + bytes(rgb) * w) * h
    open(os.path.join(OUT, name), 'wb').write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack(
        '>IIBBBBB', w, h, 8, 2, 0, 0, 0)) + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def midi(name):
    track = b'\x83\x00\xff\x2f\x00'  # one bar of silence, then the end of the track
    open(os.path.join(OUT, name), 'wb').write(b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
                                              + b'MTrk' + struct.pack('>I', len(track)) + track)


def c(i):
    return COLOURS[i % len(COLOURS)]


os.makedirs(OUT, exist_ok=True)
java = open(os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'java', 'game', 'BitmapFont.java')).read()
glyphs = ''.join(re.findall(r'"((?:[^"\\]|\\.)*)"', java.split('GLYPHS =')[1].split(';\n')[0]))
glyphs = re.sub(r'\\u([0-9a-f]{4})', lambda m: chr(int(m.group(1), 16)), glyphs).replace('\\"', '"').replace('\\\\', '\\')
font = [box(3 if g in ".,:;!'|il" else 6, 10, 0xFFF) for g in glyphs]
sprite('font.ajo', font, rows=(None, {0xFFF: 0x339}))
sprite('font1.ajo', [box(3 if g in ".,:;!'|il" else 6, 10, 0x420) for g in glyphs])
sprite('UI01.ajo', [box(30, 16, c(i)) for i in range(3)] + [box(150, 20, 0xFC6), box(150, 20, 0xDDD),
                                                            box(16, 8, 0x666), box(16, 8, 0x666)])
sprite('bar.ajo', [box(240, 24, 0x36A), box(240, 24, 0xE44, line=2)])
sprite('teacher33.ajo', [box(50, 60, c(i + 6), -25, -60) for i in range(5)])
sprite('num.ajo', [box(8, 12, c(i)) for i in range(11)])
sprite('ingenius01.ajo', [box(40, 40, c(i)) for i in range(8)] + [box(40, 40, c(i), line=4) for i in range(8)])
sprite('ingenius02.ajo', [box(200, 50, c(i), -100) for i in range(8)])
sprite('splash.ajo', [box(80, 12, 0x48E)])
sprite('123.ajo', [centred(60, 60, c(i)) for i in range(3)], sequences=[[(0, 100), (1, 100), (2, 100)]])
sprite('gou.ajo', [centred(60, 60, 0xE44), centred(60, 60, 0x4B4)])
sprite('xuankuang.ajo', [box(40, 40, 0xBDF), box(40, 40, 0x0A0, line=3), box(40, 40, 0xE00, line=3),
                         box(40, 40, 0x999), box(40, 40, 0x00F, line=2)])
sprite('led_font.ajo', [box(10, 16, c(i)) for i in range(10)])
sprite('duihuakuang.ajo', [box(172, 152, 0x84C, line=6)])
sprite('time.ajo', [centred(160, 80, 0xE82)])
sprite('gameBG.ajo', [centred(220, 220, 0x6A2, line=3)])
sprite('ingenius4.ajo', [centred(30, 30, c(i)) for i in range(9)])
sprite('001.ajo', [centred(24, 24, c(i)) for i in range(4)] + [box(8, 16, 0x888), box(220, 40, 0xDEF, -110, -10)]
       + [box(8, 16, c(i + 4)) for i in range(17)])
sprite('token.ajo', [centred(16, 16, c(i)) for i in range(4)])
# pieces: one hue a group of 16 frames, lighter for each of its variants; smaller than the cursor
# frame of xuankuang.ajo, which stage four draws under them
sprite('pc.ajo', [box(32, 32, (0xF00 + v * 0x11, 0x0C0 + v * 0x101, 0x00F + v * 0x110, 0xFA0 + v)[i // 16], -16, -32,
                      line=i % 2 * 4) for i in range(64) for v in [i % 16 // 2]])
sprite('number.ajo', [box(10, 14, c(i)) for i in range(10)])
sprite('cake.ajo', [box(200, 100, 0xFDB), box(200, 100, 0xFDB), box(60, 40, 0xC84), box(60, 40, 0xA62),
                    box(60, 40, 0x421, line=2), box(30, 30, 0xE8A), box(100, 30, 0xCCC)])
sprite('ingenius7.ajo', [centred(4, 180, 0x444), box(40, 14, 0x48E), box(40, 14, 0xE82), centred(12, 12, 0xE22)]
       + [centred(24, 24, c(i)) for i in range(3)] + [centred(24, 24, 0x888), centred(24, 24, 0x2A2),
                                                       centred(24, 24, 0x666)])
sprite('dog.ajo', [box(212, 210, 0xCEB, line=3)]
       + [centred(s, s, col) for s in (56, 42, 32) for col in (0x842, 0x953, 0xA64, 0x226, 0xE22)]
       + [centred(s, s, 0xEEA) for s in (56, 42, 32)] + [centred(30, 30, c(i)) for i in range(5)]
       + [box(16, 16, c(i)) for i in range(19)])
png('zed.png', 120, 60, (0x22, 0x44, 0x88))
png('m_bg.png', 240, 320, (0xDD, 0xEE, 0xFF))
png('f.png', 240, 320, (0x22, 0x22, 0x22))
for name in ('BG.mid', 'Bingo.mid', 'Wrong.mid'):
    midi(name)
