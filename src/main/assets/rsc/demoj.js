{
 "theme": [
  {
   "id": 1001,
   "name": "Hello",
   "thumb": "1001.png",
   "label": "",
   "mt": 1
  },
  {
   "id": 1002,
   "name": "Party",
   "thumb": "1002.png",
   "label": "",
   "mt": 1
  }
 ],
 "item": [
  {
   "id": 100101,
   "name": "100101",
   "type": 1,
   "theme": 1001,
   "index": 0,
   "mt": 1,
   "lock": 0,
   "data": "100101",
   "size": 2
  },
  {
   "id": 100102,
   "name": "100102",
   "type": 1,
   "theme": 1001,
   "index": 1,
   "mt": 1,
   "lock": 0,
   "data": "100102",
   "size": 2
  },
  {
   "id": 100201,
   "name": "100201",
   "type": 1,
   "theme": 1002,
   "index": 0,
   "mt": 1,
   "lock": 0,
   "data": "100201",
   "size": 2
  }
 ]
}