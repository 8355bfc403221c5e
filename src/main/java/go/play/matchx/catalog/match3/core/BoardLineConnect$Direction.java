package go.play.matchx.catalog.match3.core;

enum BoardLineConnect$Direction {
    Center, Left, Right, Up, Down, LeftUp, LeftDown, RightUp, RightDown
}
